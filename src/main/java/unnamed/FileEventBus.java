package unnamed;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

/**
 * Process-wide bus between the file container and its pages; every post happens on the main
 * thread, so each message is delivered in order and none is merged.
 */
public final class FileEventBus {
    private static final FileEventBus INSTANCE = new FileEventBus();
    private final MutableLiveData<FileMessage> fileMessages = new MutableLiveData<>();

    private FileEventBus() {
    }

    public static FileEventBus getInstance() {
        return INSTANCE;
    }

    public void post(FileMessage message) {
        // setValue throws when called off the main thread. An observer added later receives only
        // the latest message.
        fileMessages.setValue(message);
    }

    public LiveData<FileMessage> getFileMessages() {
        return fileMessages;
    }
}
