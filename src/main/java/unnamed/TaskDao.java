/*
 * Room access to saved download rows keyed by url and target. insert overwrites a row with the
 * same key, update and delete match on that key, and the lookup returns at most one row.
 */
package unnamed;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import java.util.List;

@Dao
public interface TaskDao {
    // A task that starts again replaces its saved row.
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(TaskRow row);

    @Update
    void update(TaskRow row);

    @Delete
    void delete(TaskRow row);

    @Query("SELECT * FROM task WHERE url = :url AND target = :target")
    List<TaskRow> findByUrlAndTarget(String url, String target);
}
