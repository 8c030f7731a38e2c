/*
 * Keeps one room's chat messages in a SQLite table, one row per message, with a kind column
 * recording its concrete class. insertMsgList stores messages in order and writes each row id back
 * to its message. getLatestMsgs, queryMsgsPre and queryMsgsNext page through them, taking a row id
 * from a previous page. Each public data method first checks that the database is open. If it is
 * not, the method returns early with nothing, an empty list or -1.
 */
package com.gensee.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.gensee.entity.chat.AbsChatMessage;
import com.gensee.entity.chat.HongbaoMessage;
import com.gensee.entity.chat.PrivateMessage;
import com.gensee.entity.chat.PublicMessage;
import com.gensee.entity.chat.SysMessage;
import com.gensee.entity.chat.TipMessage;
import com.gensee.entity.chat.VodChatMessage;
import com.gensee.utils.GenseeLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 聊天消息库 GsPlayerChat.db。每次构造都删掉旧库，消息只在本次房间内保留。
 * 查询范围由 (me, to) 决定：me &lt; 0 为全部消息，to &lt; 0 为 me 发出的消息，否则为 me 与 to 之间的私聊。
 * 行号 _id 即插入顺序，列表按它排序分页。
 */
public class PlayerChatDataBaseManager {
    private static final String TAG = "PlayerChatDataBaseManager";
    private static final String DB_NAME = "GsPlayerChat.db";

    /**
     * Kind codes written by kindOf and read back by toMessage to choose the class to build.
     */
    private static final int KIND_PUBLIC = 0;
    private static final int KIND_PRIVATE = 1;
    private static final int KIND_SYS = 2;
    private static final int KIND_TIP = 3;
    private static final int KIND_HONGBAO = 4;
    private static final int KIND_VOD = 5;

    private SQLiteDatabase mDatabase;

    public PlayerChatDataBaseManager(Context context) {
        DatabaseContext dbContext = new DatabaseContext(context.getApplicationContext());
        try {
            // Deleting first makes each instance start with an empty table, so no schema migration
            // is needed.
            dbContext.deleteDatabase(DB_NAME);
        } catch (Exception e) {
            GenseeLog.w(TAG, "deleteDatabase chatdb exception or not exist");
        }
        try {
            mDatabase = dbContext.openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null);
            mDatabase.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE
                    + " (_id INTEGER PRIMARY KEY AUTOINCREMENT"
                    + "," + COL_KIND + " INTEGER"
                    + "," + COL_MSG_ID + " TEXT"
                    + "," + COL_TIMESTAMP + " INTEGER"
                    + "," + COL_TEXT + " TEXT"
                    + "," + COL_RICH + " TEXT"
                    + "," + COL_SEND_ID + " INTEGER"
                    + "," + COL_SEND_NAME + " TEXT"
                    + "," + COL_SEND_ROLE + " INTEGER"
                    + "," + COL_CHAT_ID + " INTEGER"
                    + "," + COL_RECEIVE_ID + " INTEGER"
                    + "," + COL_RECEIVE_NAME + " TEXT"
                    + "," + COL_RELATIVE_TIME + " INTEGER"
                    + "," + COL_READFLAG + " INTEGER);");
        } catch (Exception e) {
            GenseeLog.e(TAG, "PlayerChatDb Create Failure " + e.getMessage());
            // Closing on failure makes every later data method return early through isDbClose.
            closeDb();
        }
    }

    private boolean isDbClose() {
        return mDatabase == null || !mDatabase.isOpen();
    }

    /**
     * 一个事务内插入，插入后把行号写回消息
     */
    public void insertMsgList(List<AbsChatMessage> msgs) {
        if (isDbClose()) {
            return;
        }
        try {
            mDatabase.beginTransaction();
            // One ContentValues is reused. toValues clears it each time, so the receiver fields of
            // one message do not carry into the next.
            ContentValues cv = new ContentValues();
            for (AbsChatMessage msg : msgs) {
                toValues(msg, cv);
                // insert returns -1 on failure, and that value then becomes the message's row id.
                msg.setRowId(mDatabase.insert(TABLE, null, cv));
            }
            mDatabase.setTransactionSuccessful();
        } catch (Exception e) {
            GenseeLog.e(TAG, "insertMsgList " + e.getMessage());
        } finally {
            // Without setTransactionSuccessful, ending the transaction rolls back the whole batch.
            // Row ids already written back to earlier messages stay as they are.
            mDatabase.endTransaction();
        }
    }

    private void toValues(AbsChatMessage msg, ContentValues cv) {
        cv.clear();
        cv.put(COL_KIND, kindOf(msg));
        cv.put(COL_MSG_ID, msg.getId());
        cv.put(COL_TIMESTAMP, msg.getTime());
        cv.put(COL_TEXT, msg.getText());
        cv.put(COL_RICH, msg.getRich());
        cv.put(COL_SEND_ID, msg.getSendUserId());
        cv.put(COL_SEND_NAME, msg.getSendUserName());
        cv.put(COL_SEND_ROLE, msg.getSenderRole());
        cv.put(COL_CHAT_ID, msg.getChatId());
        cv.put(COL_READFLAG, msg.getReadFlag());
        // Only private and VOD messages fill the receiver columns; the others leave them NULL.
        if (msg instanceof PrivateMessage) {
            cv.put(COL_RECEIVE_ID, ((PrivateMessage) msg).getReceiveUserId());
            cv.put(COL_RECEIVE_NAME, ((PrivateMessage) msg).getReceiveName());
        } else if (msg instanceof VodChatMessage) {
            cv.put(COL_RECEIVE_ID, ((VodChatMessage) msg).getReceiveUserId());
            cv.put(COL_RELATIVE_TIME, ((VodChatMessage) msg).getRelativeTime());
        }
    }

    private static int kindOf(AbsChatMessage msg) {
        // The checks run in this order, so an object that matches more than one type gets the
        // first kind matched.
        if (msg instanceof VodChatMessage) {
            return KIND_VOD;
        } else if (msg instanceof PrivateMessage) {
            return KIND_PRIVATE;
        } else if (msg instanceof SysMessage) {
            return KIND_SYS;
        } else if (msg instanceof TipMessage) {
            return KIND_TIP;
        } else if (msg instanceof HongbaoMessage) {
            return KIND_HONGBAO;
        }
        return KIND_PUBLIC;
    }

    private AbsChatMessage toMessage(Cursor c) {
        AbsChatMessage msg;
        switch (c.getInt(c.getColumnIndex(COL_KIND))) {
            case KIND_PRIVATE: {
                PrivateMessage pm = new PrivateMessage();
                pm.setReceiveUserId(c.getLong(c.getColumnIndex(COL_RECEIVE_ID)));
                pm.setReceiveName(c.getString(c.getColumnIndex(COL_RECEIVE_NAME)));
                msg = pm;
                break;
            }
            case KIND_VOD: {
                VodChatMessage vm = new VodChatMessage();
                vm.setReceiveUserId(c.getLong(c.getColumnIndex(COL_RECEIVE_ID)));
                vm.setRelativeTime(c.getLong(c.getColumnIndex(COL_RELATIVE_TIME)));
                msg = vm;
                break;
            }
            case KIND_SYS:
                msg = new SysMessage();
                break;
            case KIND_TIP:
                msg = new TipMessage();
                break;
            case KIND_HONGBAO:
                msg = new HongbaoMessage();
                break;
            default:
                msg = new PublicMessage();
                break;
        }
        msg.setRowId(c.getLong(c.getColumnIndex("_id")));
        msg.setId(c.getString(c.getColumnIndex(COL_MSG_ID)));
        msg.setTime(c.getLong(c.getColumnIndex(COL_TIMESTAMP)));
        msg.setText(c.getString(c.getColumnIndex(COL_TEXT)));
        msg.setRich(c.getString(c.getColumnIndex(COL_RICH)));
        msg.setSendUserId(c.getLong(c.getColumnIndex(COL_SEND_ID)));
        msg.setSendUserName(c.getString(c.getColumnIndex(COL_SEND_NAME)));
        msg.setSenderRole(c.getInt(c.getColumnIndex(COL_SEND_ROLE)));
        msg.setChatId(c.getInt(c.getColumnIndex(COL_CHAT_ID)));
        msg.setReadFlag(c.getInt(c.getColumnIndex(COL_READFLAG)));
        return msg;
    }

    /**
     * 范围条件：me &lt; 0 全部；to &lt; 0 为 me 发出的；否则 me 与 to 之间的私聊
     */
    private static String scope(long me, long to, List<String> args) {
        // 1=1 keeps the where clause valid when query appends an _id condition to it.
        if (me < 0) {
            return "1=1";
        }
        if (to < 0) {
            args.add(me + "");
            return COL_SEND_ID + "=?";
        }
        // Example with me 7 and to 9: the args 1, 7, 9, 9, 7 select private rows sent from 7 to 9
        // or from 9 to 7. With to < 0, a message of any kind sent by me matches.
        args.add(KIND_PRIVATE + "");
        args.add(me + "");
        args.add(to + "");
        args.add(to + "");
        args.add(me + "");
        return COL_KIND + "=? and ((" + COL_SEND_ID + "=? and " + COL_RECEIVE_ID + "=?) or ("
                + COL_SEND_ID + "=? and " + COL_RECEIVE_ID + "=?))";
    }

    /**
     * rowId &lt;= 0：最新的 limit 条；next 为 false 时取 rowId 之前的 limit 条，为 true 时取之后的。
     * 结果都按插入顺序。
     */
    private List<AbsChatMessage> query(long me, long to, long rowId, boolean next, int limit) {
        List<AbsChatMessage> msgs = new ArrayList<AbsChatMessage>();
        if (isDbClose()) {
            return msgs;
        }
        List<String> args = new ArrayList<String>();
        String where = scope(me, to, args);
        // Arguments are added in placeholder order: the scope values, then the row id, then the
        // limit.
        if (rowId > 0) {
            where += " and _id" + (next ? ">?" : "<?");
            args.add(rowId + "");
        }
        // Paging backwards or taking the latest reads newest first, so the limit keeps the rows
        // nearest rowId, and the list is reversed afterwards. With rows 1 to 50 and limit 10,
        // rowId 20 gives 10 to 19 going back and 21 to 30 going forward, and latest gives 41 to
        // 50.
        boolean desc = !next;
        args.add(limit + "");
        Cursor cursor = null;
        try {
            cursor = mDatabase.rawQuery("select * from " + TABLE + " where " + where + " order by _id"
                    + (desc ? " desc" : "") + " limit ?", args.toArray(new String[args.size()]));
            for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                msgs.add(toMessage(cursor));
            }
        } catch (Exception e) {
            // On a query error, the rows read so far are still returned.
            GenseeLog.e(TAG, "query " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        if (desc) {
            Collections.reverse(msgs);
        }
        return msgs;
    }

    public List<AbsChatMessage> getLatestMsgs(int limit, long me, long to) {
        return query(me, to, 0, false, limit);
    }

    public List<AbsChatMessage> queryMsgsPre(int limit, long rowId, long me, long to) {
        return query(me, to, rowId, false, limit);
    }

    public List<AbsChatMessage> queryMsgsNext(int limit, long rowId, long me, long to) {
        return query(me, to, rowId, true, limit);
    }

    /**
     * msgId 为空时删 userId 发的全部消息，否则删该条消息。返回删除的行数。
     */
    public int removeMsgs(long userId, String msgId) {
        if (isDbClose()) {
            return -1;
        }
        // A null or empty msgId deletes all rows sent by userId. Otherwise every row with that
        // message id is deleted, since the column is not unique.
        if (msgId == null || msgId.length() == 0) {
            return mDatabase.delete(TABLE, COL_SEND_ID + "=?", new String[]{userId + ""});
        }
        return mDatabase.delete(TABLE, COL_MSG_ID + "=?", new String[]{msgId});
    }

    public int deleteMsg(long rowId) {
        if (isDbClose()) {
            return -1;
        }
        return mDatabase.delete(TABLE, "_id=?", new String[]{rowId + ""});
    }

    /**
     * 把 timestamp 及之前的未读消息标为已读
     */
    public int updateReadFlag(long timestamp) {
        if (isDbClose()) {
            return -1;
        }
        ContentValues cv = new ContentValues();
        // Rows with flag 1 and a timestamp at or before the given one are set to 0. The return
        // value is the number of updated rows.
        cv.put(COL_READFLAG, 0);
        return mDatabase.update(TABLE, cv, COL_READFLAG + "=? and " + COL_TIMESTAMP + "<=?",
                new String[]{1 + "", timestamp + ""});
    }

    public void closeDb() {
        // Can be called more than once; after it, every data method returns early.
        if (mDatabase != null && mDatabase.isOpen()) {
            mDatabase.close();
        }
    }

    /**
     * Table and column names shared by the CREATE statement and every query. Renaming one changes
     * both places, and the table is recreated on each construction.
     */
    private static final String TABLE = "table_player_chat";
    private static final String COL_KIND = "colKind";
    private static final String COL_MSG_ID = "colMsgId";
    private static final String COL_TIMESTAMP = "colTimestamp";
    private static final String COL_TEXT = "colText";
    private static final String COL_RICH = "colRich";
    private static final String COL_SEND_ID = "colSendId";
    private static final String COL_SEND_NAME = "colSendName";
    private static final String COL_SEND_ROLE = "colSendRole";
    private static final String COL_CHAT_ID = "colChatId";
    private static final String COL_RECEIVE_ID = "colReceiveId";
    private static final String COL_RECEIVE_NAME = "colReceiveName";
    private static final String COL_RELATIVE_TIME = "colRelativeTime";
    private static final String COL_READFLAG = "colReadFlag";
}
