/*
 * Makes a deep copy of a list by serializing it into an in-memory byte array and reading a new
 * object graph back from those bytes.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.List;

public final class ListCopier {

    // Deep-copies 'src' by serializing and deserializing it
    private static <T> List<T> deepCopy(List<T> src) throws IOException, ClassNotFoundException {
        ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
        ObjectOutputStream objectOut = new ObjectOutputStream(byteOut);
        // The list and every element must be Serializable, otherwise writeObject throws
        // NotSerializableException, which is an IOException.
        objectOut.writeObject(src);

        ByteArrayInputStream byteIn = new ByteArrayInputStream(byteOut.toByteArray());
        ObjectInputStream objectIn = new ObjectInputStream(byteIn);
        @SuppressWarnings("unchecked")
        List<T> dest = (List<T>)objectIn.readObject();
        return dest;
    }
}
