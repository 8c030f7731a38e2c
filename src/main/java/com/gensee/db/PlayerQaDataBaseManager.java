/*
 * Keeps question-and-answer messages in a local SQLite table for playback. The constructor deletes
 * any existing database file and opens a fresh writable one. getQaTableName creates the table
 * whenever isTableOK is false, and most data methods call it first. Every data method first checks
 * isClosed and returns early (empty list, null or -1) once the database failed to open or was
 * closed. Paging queries filter and order on the row timestamp column: newest first with a limit,
 * then reversed so callers receive ascending order.
 */
package com.gensee.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.gensee.entity.qa.RtQaMsg;
import com.gensee.utils.GenseeLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PlayerQaDataBaseManager {
    /**
     * True once CREATE TABLE succeeded; dropQaTable and closeDb reset it so the next
     * getQaTableName call runs the CREATE again.
     */
    private  boolean isTableOK = false;
    private SQLiteDatabase mDatabase;
    /**
     * Set when the database could not be opened or closeDb closed it; nothing here reopens the
     * database, so once set it stays set.
     */
    boolean  isClosed = false ;
    public PlayerQaDataBaseManager(Context context) {
        DatabaseContext dbContext=new DatabaseContext(context.getApplicationContext());
        try {
            // Removes the previous database file so each manager starts with an empty table; a
            // failure here is only logged and construction continues.
            dbContext.deleteDatabase("GsPlayerQa.db");
        } catch (Exception e) {
            GenseeLog.w("deleteDatabase qadb exception or not exist");
        }
        try {
            // If opening throws, mDatabase stays null and the check below marks the manager
            // closed.
            mDatabase = new PlayerQaDataBaseHelper (dbContext).getWritableDatabase();
        } catch (Exception e) {
            GenseeLog.e("PlayerQaDb Create Failure");
            e.printStackTrace();
        }
        if (null == mDatabase){
            GenseeLog.e("PlayerQaDataBaseManager","mDatabase is null");
            isClosed = true ;
        } else {
            isClosed = false ;
            // Creates the table eagerly; if that throws, getQaTableName calls closeDb and the
            // manager becomes closed.
            getQaTableName(mDatabase);
        }


    }

    private boolean isDbClose() {
        return isClosed;
    }

    /**
     * Always returns the table name constant, even when creation failed, so callers proceed with
     * that name after a failure.
     */
    private String getQaTableName(SQLiteDatabase db){

        if (!isTableOK) {
            try {
                // Both timestamp columns are declared INTEGER, so timestamps bound as text in the
                // queries below are compared numerically.
                db.execSQL("CREATE TABLE IF NOT EXISTS "
                        + QA_TABLE_NAME
                        + " (" + "_id INTEGER PRIMARY KEY AUTOINCREMENT"
                        + "," + QA_MSG_COL_TIMESTAMP + " INTEGER"
                        + "," + QA_MSG_COL_UUID + " TEXT"
                        + "," + QA_MSG_COL_QUEST_TIMESTAMP + " INTEGER"
                        + "," + QA_MSG_COL_QUEST_OWNER_NAME + " TEXT"
                        + "," + QA_MSG_COL_QUEST_OWNER_ID + " INTEGER"
                        + "," + QA_MSG_COL_QUESTION + " TEXT"
                        + "," + QA_MSG_COL_ANSWER_OWNER + " TEXT"
                        + "," + QA_MSG_COL_ANSWER_ID + " TEXT"
                        + "," + QA_MSG_COL_ANSWER_TIMESTAMP + " INTEGER"
                        + "," + QA_MSG_COL_READFLAG + " INTEGER"
                        + "," + QA_MSG_COL_ANSWER + " TEXT" + ");");
                // Set before the metadata statement runs; if that statement throws, the catch
                // calls closeDb, which clears the flag again.
                isTableOK = true;
                db.execSQL(ANDROID_METADATA);
            } catch (Exception e) {
                // Closing here disables the whole manager, since isDbClose guards every data
                // method.
                closeDb();
                e.printStackTrace();
                GenseeLog.d("getQaTableName e = "+e.getMessage());
            }
        }
        return QA_TABLE_NAME;
    }
    /**
     * Writes the whole list in one transaction: any exception skips setTransactionSuccessful, so
     * endTransaction rolls back every row of the batch. An empty list commits nothing, and a null
     * list throws inside the try and is only printed.
     */
    public void insertQaMsgList(List<RtQaMsg> qaMsgList) {
        if (isDbClose())
            return;
        String tbName = getQaTableName(mDatabase);
        try {
            mDatabase.beginTransaction();

            ContentValues cv = new ContentValues();
            for (int i = 0; i < qaMsgList.size(); i++) {
                // The same ContentValues is reused for each row; _insertQa clears it before
                // refilling, so no field leaks from the previous message.
                _insertQa(qaMsgList.get(i),cv);
                mDatabase.insert(tbName, null, cv);
            }

            mDatabase.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            mDatabase.endTransaction();
        }
    }

    /**
     * Fills the caller's ContentValues in place, or a new one when given null; insertQaMsgList
     * ignores the return value and relies on the mutation. _id is not put, so SQLite assigns it.
     */
    private ContentValues _insertQa(RtQaMsg qaMsg,ContentValues cv) {
        if (null == cv) {
            cv = new ContentValues();
        } else {
            cv.clear();
        }
        cv.put(QA_MSG_COL_UUID, qaMsg.getQuestId());
        cv.put(QA_MSG_COL_TIMESTAMP, qaMsg.getTimestamp());
        cv.put(QA_MSG_COL_QUESTION, qaMsg.getQuestion());
        cv.put(QA_MSG_COL_QUEST_TIMESTAMP, qaMsg.getQuestTimgstamp());
        cv.put(QA_MSG_COL_QUEST_OWNER_NAME, qaMsg.getQuestOwnerName());
        cv.put(QA_MSG_COL_QUEST_OWNER_ID, qaMsg.getQuestOwnerId());
        cv.put(QA_MSG_COL_ANSWER_ID, qaMsg.getAnswerId());
        cv.put(QA_MSG_COL_ANSWER, qaMsg.getAnswer());
        cv.put(QA_MSG_COL_ANSWER_OWNER, qaMsg.getAnswerOwner());
        cv.put(QA_MSG_COL_ANSWER_TIMESTAMP, qaMsg.getAnswerTimestamp());
        cv.put(QA_MSG_COL_READFLAG, qaMsg.getReadFlag());
        return cv;
    }


    /**
     * Returns the row with the largest timestamp, or null when the table is empty; LIMIT 1 means
     * the loop body runs at most once.
     */
    public RtQaMsg getLatestQaMsg() {
        if (isDbClose())
            return null;
        String tableName = getQaTableName(mDatabase);
        Cursor cursor = null;
        RtQaMsg qaMsg = null;
        try {
            String queryRawSql = "select * from " + tableName + " order by "
                    + QA_MSG_COL_TIMESTAMP
                    + " desc limit ?";
            cursor = mDatabase.rawQuery(queryRawSql, new String[] { "1" });
            for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor
                    .moveToNext()) {
                qaMsg = dataToQaObject(cursor);
            }
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        return qaMsg;
    }

    /**
     * Takes the limitNum newest rows, then reverses them into ascending order. With timestamps 10,
     * 20, 30 and 40 and a limit of 2, the query yields 40, 30 and the caller gets 30, 40.
     */
    public List<RtQaMsg> getLatestQaMsgsList(int limitNum) {
        List<RtQaMsg> qaMsgs = new ArrayList<RtQaMsg>();
        if (isDbClose()) {
            return qaMsgs;
        }
        String tableName = getQaTableName(mDatabase);
        Cursor cursor = null;
        try {
            String queryRawSql = "select * from " + tableName + " order by "
                    + QA_MSG_COL_TIMESTAMP
                    + " desc limit ?";
            cursor = mDatabase.rawQuery(queryRawSql, new String[] { limitNum + "" });
            for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor
                    .moveToNext()) {
                qaMsgs.add(dataToQaObject(cursor));
            }
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }

        Collections.reverse(qaMsgs);

        return qaMsgs;
    }

    /**
     * Pages backwards from a timestamp. The strict less-than keeps the boundary row out of the
     * page. With rows 10, 20, 30 and 40, a timestamp of 40 and a limit of 2, the query yields 30,
     * 20 and the method returns 20, 30.
     */
    public List<RtQaMsg> queryQaMsgsLimitPre(int limit, long timestamp) {
        List<RtQaMsg> qaMsgs = new ArrayList<RtQaMsg>();
        if (isDbClose()) {
            return qaMsgs;
        }
        String tableName = getQaTableName(mDatabase);
        Cursor cursor = null;
        try {
            String queryRawSql = "select * from " + tableName + " where "
                    + QA_MSG_COL_TIMESTAMP + "<?"
                    + " order by " + QA_MSG_COL_TIMESTAMP
                    + " desc limit ?";
            cursor = mDatabase.rawQuery(queryRawSql,
                    new String[] { timestamp + "", limit + "" });
            for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor
                    .moveToNext()) {
                qaMsgs.add(dataToQaObject(cursor));
            }
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }

        Collections.reverse(qaMsgs);

        return qaMsgs;
    }

    /**
     * Pages forwards: rows strictly newer than the timestamp, already read in ascending order, so
     * no reverse is needed. With rows 10, 20, 30 and 40, a timestamp of 20 and a limit of 2, it
     * returns 30, 40.
     */
    public List<RtQaMsg> queryQaMsgsLimitNext(int limit, long timestamp) {
        List<RtQaMsg> qaMsgs = new ArrayList<RtQaMsg>();
        if (isDbClose()) {
            return qaMsgs;
        }
        String tableName = getQaTableName(mDatabase);
        Cursor cursor = null;
        try {
            String queryRawSql = "select * from " + tableName + " where "
                    + QA_MSG_COL_TIMESTAMP + ">?"
                    + " order by " + QA_MSG_COL_TIMESTAMP
                    + " limit ?";
            cursor = mDatabase.rawQuery(queryRawSql,
                    new String[] { timestamp + "", limit + "" });
            for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor
                    .moveToNext()) {
                qaMsgs.add(dataToQaObject(cursor));
            }
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        return qaMsgs;
    }

    /**
     * Returns every row for one question owner in ascending timestamp order, with no limit.
     */
    public List<RtQaMsg> queryQaMsgsByOwnerId(long ownerId) {
        List<RtQaMsg> qaMsgs = new ArrayList<RtQaMsg>();
        if (isDbClose()) {
            return qaMsgs;
        }
        String tableName = getQaTableName(mDatabase);
        Cursor cursor = null;
        try {
            String queryRawSql = "select * from " + tableName + " where "
                    + QA_MSG_COL_QUEST_OWNER_ID + "=?"
                    + " order by " + QA_MSG_COL_TIMESTAMP ;
            cursor = mDatabase.rawQuery(queryRawSql,
                    new String[] { ownerId + "" });
            for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor
                    .moveToNext()) {
                qaMsgs.add(dataToQaObject(cursor));
            }
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        return qaMsgs;
    }

    /**
     * Deletes the rows but keeps the table, so isTableOK stays valid. AUTOINCREMENT keeps counting
     * _id from where it stopped.
     */
    public void removeAllQaMsgs() {
        if (isDbClose())
            return;

        String tableName = getQaTableName(mDatabase);
        mDatabase.delete(tableName, null, null);
    }

    /**
     * Looks each column up by name, so the column order of select * does not matter. _id and the
     * read flag are not copied into the message.
     */
    private  RtQaMsg dataToQaObject(Cursor cursor) {
        RtQaMsg qaMsg = new RtQaMsg();
        qaMsg.setAnswer(cursor.getString(cursor
                .getColumnIndex(QA_MSG_COL_ANSWER)));

        qaMsg.setAnswerId(cursor.getString(cursor
                .getColumnIndex(QA_MSG_COL_ANSWER_ID)));

        qaMsg.setAnswerOwner(cursor.getString(cursor
                .getColumnIndex(QA_MSG_COL_ANSWER_OWNER)));

        qaMsg.setAnswerTimestamp(cursor.getLong(cursor
                .getColumnIndex(QA_MSG_COL_ANSWER_TIMESTAMP)));

        qaMsg.setQuestId(cursor.getString(cursor
                .getColumnIndex(QA_MSG_COL_UUID)));

        qaMsg.setQuestion(cursor.getString(cursor
                .getColumnIndex(QA_MSG_COL_QUESTION)));

        qaMsg.setQuestOwnerId(cursor.getLong(cursor
                .getColumnIndex(QA_MSG_COL_QUEST_OWNER_ID)));

        qaMsg.setQuestOwnerName(cursor.getString(cursor
                .getColumnIndex(QA_MSG_COL_QUEST_OWNER_NAME)));

        qaMsg.setQuestTimgstamp(cursor.getLong(cursor
                .getColumnIndex(QA_MSG_COL_QUEST_TIMESTAMP)));

        qaMsg.setTimestamp(cursor.getLong(cursor
                .getColumnIndex(QA_MSG_COL_TIMESTAMP)));

        return qaMsg;
    }

    /**
     * Changes the read flag from 1 to 0 on rows at or before the timestamp and returns the number
     * of rows changed. Rows already at 0 are not counted. It returns -1 when the manager is
     * closed.
     */
    public  int updateRtQaMsgReadFlag(long timestamp) {
        if (isDbClose())
            return -1;
        String tableName = getQaTableName(mDatabase);
        ContentValues cv = new ContentValues();
        cv.put(QA_MSG_COL_READFLAG, 0);
        int row = mDatabase.update(tableName, cv,
                QA_MSG_COL_READFLAG + "=? and " + QA_MSG_COL_TIMESTAMP
                        + "<=?", new String[] { 1 + "", timestamp + "" });
        return row;
    }

    /**
     * Counts rows for one question id whose read flag is 1 and whose timestamp is at or before the
     * given one. It returns -1 when the manager is closed.
     */
    public  int queryRtQaMsgNewsByUUId(String uuid, boolean hasAnswer,
                                                   long timestamp) {
        if (isDbClose())
            return -1;
        String tableName = getQaTableName(mDatabase);

        Cursor cursor = null;
        // The extra answer <> '' test drops rows with an empty answer, and in SQL it also drops
        // rows whose answer is NULL, because NULL <> '' is not true.
        if (hasAnswer) {
            String queryRawSql = "select * from " + tableName + " where "
                    + QA_MSG_COL_UUID + "=? and " + QA_MSG_COL_ANSWER
                    + "<>? and " + QA_MSG_COL_TIMESTAMP + "<=? and "
                    + QA_MSG_COL_READFLAG + "=?";
            cursor = mDatabase.rawQuery(queryRawSql, new String[] { uuid, "",
                    timestamp + "", 1 + "" });
        } else {
            String queryRawSql = "select * from " + tableName + " where "
                    + QA_MSG_COL_UUID + "=? and " + QA_MSG_COL_TIMESTAMP
                    + "<=? and " + QA_MSG_COL_READFLAG + "=?";
            cursor = mDatabase.rawQuery(queryRawSql, new String[] { uuid,
                    timestamp + "", 1 + "" });
        }

        // The cursor is closed in finally even though the count is returned from inside the try.
        if (null != cursor) {
            try {
                return cursor.getCount();
            } finally {
                cursor.close();
            }
        }

        return 0;
    }

    /**
     * Uses the same conditions as queryRtQaMsgNewsByUUId, minus the read flag, and returns the
     * number of rows deleted, or -1 when closed.
     */
    public  int removeRtQaMsgByUUID(String uuid, boolean hasAnswer,
                                                long timestamp) {
        if (isDbClose())
            return -1;
        String tableName = getQaTableName(mDatabase);

        Integer delNum = 0;
        if (hasAnswer) {
            delNum = mDatabase.delete(tableName, QA_MSG_COL_UUID + "=? and "
                    + QA_MSG_COL_ANSWER + "<>? and " + QA_MSG_COL_TIMESTAMP
                    + "<=?", new String[] { uuid, "", timestamp + "" });
        } else {
            delNum = mDatabase.delete(tableName, QA_MSG_COL_UUID + "=? and "
                    + QA_MSG_COL_TIMESTAMP + "<=?", new String[] { uuid,
                    timestamp + "" });
        }

        return delNum;
    }

    /**
     * Clearing isTableOK makes the next data method recreate an empty table through
     * getQaTableName.
     */
    public  void dropQaTable() {
        if (isDbClose())
            return;
        mDatabase.execSQL("DROP TABLE IF EXISTS " + QA_TABLE_NAME);
        isTableOK = false;
    }

    /**
     * isClosed is only set when an open database was actually closed, but isTableOK is cleared in
     * every case.
     */
    public void closeDb() {
        if (null != mDatabase && mDatabase.isOpen()) {
            mDatabase.close();
            isClosed = true ;
        }
        isTableOK = false ;
    }

    // 最新向前查询
    public  List<RtQaMsg> getLatestQaMsgsByOwnerId(int limitNum,
                                                               long ownerId) {
        // The owner-filtered form of getLatestQaMsgsList: newest limitNum rows of one owner,
        // reversed to ascending order.
        List<RtQaMsg> qaMsgs = new ArrayList<RtQaMsg>();
        if (isDbClose()) {
            return qaMsgs;
        }
        String tableName = getQaTableName(mDatabase);
        Cursor cursor = null;
        try {
            String queryRawSql = "select * from " + tableName + " where "
                    + QA_MSG_COL_QUEST_OWNER_ID + "=?"
                    + " order by " + QA_MSG_COL_TIMESTAMP
                    + " desc limit ?";
            cursor = mDatabase.rawQuery(queryRawSql, new String[] {
                    ownerId + "", limitNum + "" });
            for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor
                    .moveToNext()) {
                qaMsgs.add(dataToQaObject(cursor));
            }
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }

        Collections.reverse(qaMsgs);

        return qaMsgs;
    }

    // 按时戳向前查询
    public  List<RtQaMsg> queryQaMsgsByOwnerIdLimitPre(long ownerId,
                                                                   int limitNum, long timeStamp) {
        // The owner-filtered form of queryQaMsgsLimitPre: older rows of one owner, strictly before
        // timeStamp, returned ascending.
        List<RtQaMsg> qaMsgs = new ArrayList<RtQaMsg>();
        if (isDbClose()) {
            return qaMsgs;
        }
        String tableName = getQaTableName(mDatabase);
        Cursor cursor = null;
        try {
            String queryRawSql = "select * from " + tableName + " where "
                    + QA_MSG_COL_QUEST_OWNER_ID + "=? and "
                    + QA_MSG_COL_TIMESTAMP + "<?" + " order by "
                    + QA_MSG_COL_TIMESTAMP
                    + " desc limit ?";
            cursor = mDatabase.rawQuery(queryRawSql, new String[] {
                    ownerId + "", timeStamp + "", limitNum + "" });
            for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor
                    .moveToNext()) {
                qaMsgs.add(dataToQaObject(cursor));
            }
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        Collections.reverse(qaMsgs);

        return qaMsgs;
    }

    // 按时戳向后查询
    public  List<RtQaMsg> queryQaMsgsByOwnerIdLimitNext(long ownerId,
                                                                    int limitNum, long timeStamp) {
        // The owner-filtered form of queryQaMsgsLimitNext: rows of one owner strictly after
        // timeStamp, in ascending order, with no reverse.
        List<RtQaMsg> qaMsgs = new ArrayList<RtQaMsg>();
        if (isDbClose()) {
            return qaMsgs;
        }
        String tableName = getQaTableName(mDatabase);
        Cursor cursor = null;
        try {
            String queryRawSql = "select * from " + tableName + " where "
                    + QA_MSG_COL_QUEST_OWNER_ID + "=? and "
                    + QA_MSG_COL_TIMESTAMP + ">?" + " order by "
                    + QA_MSG_COL_TIMESTAMP
                    + " limit ?";
            cursor = mDatabase.rawQuery(queryRawSql, new String[] {
                    ownerId + "", timeStamp + "", limitNum + "" });
            for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor
                    .moveToNext()) {
                qaMsgs.add(dataToQaObject(cursor));
            }
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        return qaMsgs;
    }

    /**
     * Runs right after the QA table is created. The locale column defaults to the value in the
     * statement.
     */
    private static final String ANDROID_METADATA = "CREATE TABLE IF NOT EXISTS android_metadata (locale TEXT DEFAULT \'zh_CN\')";

    /**
     * These names are shared by the CREATE statement, the inserts, the queries and dataToQaObject,
     * so a renamed column must match in all of them. The constructor deletes the old file, so a
     * schema change needs no migration.
     */
    private static final String QA_TABLE_NAME = "table_player_qa";
    private static final String QA_MSG_COL_TIMESTAMP = "colTimestamp";
    private static final String QA_MSG_COL_UUID = "colQId";
    private static final String QA_MSG_COL_QUEST_TIMESTAMP = "colQuestTimgstamp";
    private static final String QA_MSG_COL_QUEST_OWNER_NAME = "colQuestOwnerName";
    private static final String QA_MSG_COL_QUEST_OWNER_ID = "colQuestOwnerId";
    private static final String QA_MSG_COL_ANSWER_OWNER = "colAnswerOwner";
    private static final String QA_MSG_COL_ANSWER_ID = "colAnswerId";
    private static final String QA_MSG_COL_ANSWER_TIMESTAMP = "colAnswerTimestamp";
    private static final String QA_MSG_COL_QUESTION = "colQuestion";
    private static final String QA_MSG_COL_READFLAG = "colReadFlag";
    private static final String QA_MSG_COL_ANSWER = "colAnswer";

}
