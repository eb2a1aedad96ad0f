/*
 * Room database holding the single task table and handing out its DAO; schema version 1.
 */
package com.pelveren.android.corebase.download;

import androidx.room.Database;
import androidx.room.RoomDatabase;

import unnamed.TaskDao;
import unnamed.TaskRow;

/**
 * DB
 */
@Database(entities = {TaskRow.class}, version = 1, exportSchema = false)
abstract class TaskDB extends RoomDatabase {
    abstract TaskDao taskDao();
}
