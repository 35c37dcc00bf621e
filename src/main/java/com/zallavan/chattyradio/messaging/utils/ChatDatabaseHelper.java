/*
 * Keeps the local chat history in one SQLite database. A fixed "friends" table lists conversation
 * partners and their mute flag, and each friend has a table of messages stored as Gson JSON with a
 * read flag. saveMessage handles new traffic: it works out which party is the friend, registers
 * that friend, creates the friend's table on first use and stores the message. The dialog and
 * message readers combine the friends list with each table's newest row and unread count. Most
 * methods open and close their own handle and log and swallow exceptions, returning an empty list,
 * 0, "0" or false instead.
 */
package com.zallavan.chattyradio.messaging.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zallavan.chattyradio.chat.model.DialogModel;
import com.zallavan.chattyradio.chat.model.MessageModel;
import com.zallavan.chattyradio.chat.model.UserModel;

import com.google.gson.Gson;
import timber.log.Timber;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

public class ChatDatabaseHelper extends SQLiteOpenHelper {

    private final Context context;

    public ChatDatabaseHelper(Context context) {
        // Database "Chat_Database" at schema version 1.
        super(context, "Chat_Database", null, 1);
        this.context = context;
    }

    /**
     * Quotes a friend id as an SQL identifier: it is wrapped in double quotes and each embedded
     * quote is doubled, so a"b becomes "a""b". All per-friend table SQL uses this, except
     * isDialogExist, which compares the raw id.
     */
    private static String tableName(UserModel friend) {
        return "\"" + friend.getId().replace("\"", "\"\"") + "\"";
    }

    /**
     * Takes the newest row by primary key and decodes the JSON in column 2 (id, message_id,
     * message, read).
     */
    private MessageModel getLastMessage(UserModel friend) {
        try {
            String query = "SELECT  * FROM " + tableName(friend) + " ORDER BY id DESC LIMIT 1";
            SQLiteDatabase db = this.getReadableDatabase();
            Cursor cursor = db.rawQuery(query, null);
            cursor.moveToFirst();
            if (cursor.getCount() > 0) {
                MessageModel message = new Gson().fromJson(cursor.getString(2), MessageModel.class);
                cursor.close();
                db.close();
                return message;
            }
            cursor.close();
        } catch (Exception e) {
            Timber.d("xmpp: DBHelper: getLastMessage: error = %s", e.getMessage());
        }
        // No stored message: return an empty placeholder message
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
        // The placeholder has a fresh random id, the friend as both sender and receiver, and empty
        // text. Its date is the account timestamp parsed with the pattern above, and it has no
        // date if that timestamp doesn't parse. It is also returned when the table is missing,
        // because the query then throws into the catch.
        try {
            return new MessageModel(UuidGenerator.newUuid(), friend, "", friend, dateFormat.parse(AccountStore.getInstance(context).getTimestamp()), true);
        } catch (ParseException e) {
            return new MessageModel(UuidGenerator.newUuid(), friend, "", friend);
        }
    }

    /**
     * Counts the rows whose read flag is "0". A missing table or any other error gives 0.
     */
    private int getUnreadCount(UserModel friend) {
        int messagesUnread = 0;
        try {
            String query = "SELECT  * FROM " + tableName(friend) + " WHERE read=\"0\"";
            SQLiteDatabase db = this.getReadableDatabase();
            Cursor cursor = db.rawQuery(query, null);
            messagesUnread = cursor.getCount();
            cursor.close();
            db.close();
        } catch (Exception e) {
            Timber.d("xmpp: DBHelper: getUnreadCount: error = %s", e.getMessage());
        }
        return messagesUnread;
    }

    private boolean isDialogExist(UserModel friend) {
        boolean isExist = false;
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            // sqlite_master lists names without the quotes that tableName adds, so the raw id is
            // bound here: the table created as "a""b" is listed as a"b.
            Cursor cursor = db.rawQuery("select DISTINCT tbl_name from sqlite_master where tbl_name = ?", new String[]{friend.getId()});
            cursor.moveToFirst();
            isExist = cursor.getCount() > 0;
            cursor.close();
            db.close();
        } catch (Exception e) {
            Timber.d("xmpp: DBHelper: isDialogExist: error = %s", e.getMessage());
        }
        return isExist;
    }

    private void deleteDialogTable(UserModel friend) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            // IF EXISTS makes repeated calls harmless.
            db.execSQL("DROP TABLE IF EXISTS " + tableName(friend));
            db.close();
        } catch (Exception e) {
            Timber.d("xmpp: DBHelper: deleteDialogTable: error = %s", e.getMessage());
        }
    }

    /**
     * Removes only the friends row. The message table is dropped separately.
     */
    private void deleteFriend(UserModel friend) {
        try {
            if (isFriendExist(friend)) {
                SQLiteDatabase db = this.getWritableDatabase();
                db.delete("friends", "friend_id=?", new String[]{friend.getId()});
                db.close();
            }
        } catch (Exception e) {
            Timber.d("xmpp: DBHelper: deleteFriend: error = %s", e.getMessage());
        }
    }

    /**
     * getMessages, getMessagesRange and getLastMessageId all check this first, so a dialog table
     * with no friends row reads as empty.
     */
    private boolean isFriendExist(UserModel friend) {
        boolean isExist = false;
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            Cursor cursor = db.rawQuery("SELECT  * FROM friends WHERE friend_id=?", new String[]{friend.getId()});
            cursor.moveToFirst();
            isExist = cursor.getCount() > 0;
            cursor.close();
            db.close();
        } catch (Exception e) {
            Timber.d("xmpp: DBHelper: isFriendExist: error = %s", e.getMessage());
        }
        return isExist;
    }

    /**
     * Matches on the message's own id, which is UNIQUE in the dialog table. saveMessage uses this
     * to choose between insert and update.
     */
    private boolean isMessageExist(MessageModel message, UserModel friend) {
        boolean isExist = false;
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            Cursor cursor = db.rawQuery("SELECT  * FROM " + tableName(friend) + " WHERE message_id=?", new String[]{message.getId()});
            cursor.moveToFirst();
            isExist = cursor.getCount() > 0;
            cursor.close();
            db.close();
        } catch (Exception e) {
            Timber.d("xmpp: DBHelper: isMessageExist: error = %s", e.getMessage());
        }
        return isExist;
    }

    /**
     * Returns the integer primary key (column 0) of the newest row. It gives 0 when the friend
     * isn't registered, the table is empty or the query fails.
     */
    public int getLastMessageId(UserModel friend) {
        int lastId = 0;
        try {
            if (isFriendExist(friend)) {
                String query = "SELECT  * FROM " + tableName(friend) + " ORDER BY id DESC LIMIT 1";
                SQLiteDatabase db = this.getReadableDatabase();
                Cursor cursor = db.rawQuery(query, null);
                cursor.moveToFirst();
                if (cursor.getCount() > 0) {
                    lastId = cursor.getInt(0);
                }
                cursor.close();
                db.close();
            }
        } catch (Exception e) {
            Timber.d("xmpp: DBHelper: getLastMessageId: error = %s", e.getMessage());
        }
        return lastId;
    }

    /**
     * Returns every stored message of the friend, decoded from JSON. Reading has a side effect:
     * all of the friend's unread rows are marked read.
     */
    public ArrayList<MessageModel> getMessages(UserModel friend) {
        ArrayList<MessageModel> listMessages = new ArrayList<>();
        try {
            if (isFriendExist(friend)) {
                String query = "SELECT  * FROM " + tableName(friend);
                SQLiteDatabase db = this.getReadableDatabase();
                Cursor cursor = db.rawQuery(query, null);
                cursor.moveToFirst();
                if (cursor.getCount() > 0) {
                    // moveToFirst put the cursor on row 0, and each pass advances it by one row,
                    // up to the row count.
                    for (int i = 0; i < cursor.getCount(); i++) {
                        MessageModel message = new Gson().fromJson(cursor.getString(2), MessageModel.class);
                        listMessages.add(message);
                        cursor.moveToNext();
                    }
                    clearUnreadMessages(friend);
                }
                cursor.close();
                db.close();
            }
        } catch (Exception e) {
            Timber.d("xmpp: DBHelper: getMessages: error = %s", e.getMessage());
        }
        return listMessages;
    }

    /**
     * New friends start unmuted ("0"). An existing friend_id is left untouched, so later name or
     * gender changes are not written.
     */
    public void addFriend(UserModel friend) {
        try {
            if (!isFriendExist(friend)) {
                SQLiteDatabase db = this.getWritableDatabase();
                ContentValues values = new ContentValues();
                values.put("friend_id", friend.getId());
                values.put("friend_name", friend.getName());
                values.put("friend_gender", friend.getGender());
                values.put("friend_muted", "0");
                db.insert("friends", null, values);
                db.close();
            }
        } catch (Exception e) {
            Timber.d("xmpp: DBHelper: addFriend: error = %s", e.getMessage());
        }
    }

    /**
     * The friend's table must already exist (createDialogTable). read is "1" or "0". A duplicate
     * message_id breaks the UNIQUE column, so insert returns -1 and no row is added.
     */
    public void addMessage(MessageModel message, UserModel friend, String read) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("message_id", message.getId());
            values.put("message", new Gson().toJson(message));
            values.put("read", read);
            db.insert(tableName(friend), null, values);
            db.close();
        } catch (Exception e) {
            Timber.d("xmpp: DBHelper: addMessage: error = %s", e.getMessage());
        }
    }

    public void clearUnreadMessages(UserModel friend) {
        try {
            ContentValues values = new ContentValues();
            values.put("read", "1");
            SQLiteDatabase db = this.getReadableDatabase();
            // The numeric 0 matches the stored "0" because the TEXT column's affinity converts it
            // for the comparison.
            db.update(tableName(friend), values, "read=0", null);
            db.close();
        } catch (Exception e) {
            Timber.d("xmpp: DBHelper: clearUnreadMessages: error = %s", e.getMessage());
        }
    }

    /**
     * Works like getMessages but puts both id bounds into the SQL text. Any exception gives an
     * empty list. On success all of the friend's unread rows are cleared, not only those in the
     * window.
     */
    public ArrayList<MessageModel> getMessagesRange(UserModel friend, int lastMessageId, int latestMessageId) {
        ArrayList<MessageModel> listMessages = new ArrayList<>();
        try {
            if (isFriendExist(friend)) {
                String query = "SELECT  * FROM " + tableName(friend) + "WHERE [id]" + "BETWEEN" + " " + lastMessageId + " " + "AND" + " " + latestMessageId;
                SQLiteDatabase db = this.getReadableDatabase();
                Cursor cursor = db.rawQuery(query, null);
                cursor.moveToFirst();
                if (cursor.getCount() > 0) {
                    for (int i = 0; i < cursor.getCount(); i++) {
                        MessageModel message = new Gson().fromJson(cursor.getString(2), MessageModel.class);
                        listMessages.add(message);
                        cursor.moveToNext();
                    }
                    clearUnreadMessages(friend);
                }
                cursor.close();
                db.close();
            }
        } catch (Exception e) {
            Timber.d("xmpp: DBHelper: getMessagesRange: error = %s", e.getMessage());
        }
        return listMessages;
    }

    // Each friend's messages live in a table named after the friend's id
    public void createDialogTable(UserModel friend) {
        // The readers depend on this column order: id at 0, message_id at 1, JSON at 2, read at 3.
        // message_id is UNIQUE, so each message is stored once per friend.
        try {
            if (!isDialogExist(friend)) {
                SQLiteDatabase db = this.getWritableDatabase();
                db.execSQL("CREATE TABLE " + tableName(friend) +
                        "(id INTEGER PRIMARY KEY," +
                        "message_id TEXT UNIQUE," +
                        "message TEXT," +
                        "read TEXT )");
                db.close();
            }
        } catch (Exception e) {
            Timber.d("xmpp: DBHelper: createDialogTable: error = %s", e.getMessage());
        }
    }

    public void deleteDatabase() {
        // Deletes the whole database file, including the friends table and every dialog table.
        context.deleteDatabase("Chat_Database");
    }

    /**
     * Each step catches its own errors, so a failure in one doesn't stop the other.
     */
    public void deleteDialog(UserModel friend) {
        deleteFriend(friend);
        deleteDialogTable(friend);
    }

    public void deleteMessage(MessageModel message, UserModel friend) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            db.delete(tableName(friend), "message_id=?", new String[]{message.getId()});
            db.close();
        } catch (Exception e) {
            Timber.d("xmpp: DBHelper: deletedMessage: error = %s", e.getMessage());
        }
    }

    /**
     * Returns "1" only when a friends row with this id has friend_muted "1". An unknown friend or
     * an error gives "0".
     */
    public String isFriendMuted(UserModel friend) {
        String muted = "0";
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            Cursor cursor = db.rawQuery("SELECT  * FROM friends WHERE friend_id=? AND friend_muted=\"1\"", new String[]{friend.getId()});
            cursor.moveToFirst();
            if (cursor.getCount() > 0) {
                muted = "1";
            }
            cursor.close();
            db.close();
        } catch (Exception e) {
            Timber.d("xmpp: DBHelper: isFriendMuted: error = %s", e.getMessage());
        }
        return muted;
    }

    /**
     * The dialog belongs to the other party. If the signed-in user sent the message, the receiver
     * is the friend; otherwise the sender is. A message from the current user to B gives B's
     * dialog, with B's last message and unread count.
     */
    public DialogModel getDialog(MessageModel message) {
        UserModel owner = message.getUser();
        UserModel interlocutor = message.getReceiver();
        if (owner.getId().equals(AccountStore.getInstance(context).getUserId())) {
            ArrayList<UserModel> users = new ArrayList<>();
            users.add(interlocutor);
            return new DialogModel(interlocutor.getId(), interlocutor.getName(), users, getLastMessage(interlocutor), getUnreadCount(interlocutor), false, isFriendMuted(interlocutor));
        } else {
            ArrayList<UserModel> users = new ArrayList<>();
            users.add(owner);
            return new DialogModel(owner.getId(), owner.getName(), users, getLastMessage(owner), getUnreadCount(owner), false, isFriendMuted(owner));
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Only the friends table is created here. Per-friend tables are created later by
        // createDialogTable.
        db.execSQL("CREATE TABLE friends" +
                "(id INTEGER PRIMARY KEY," +
                "friend_id TEXT UNIQUE," +
                "friend_name TEXT," +
                "friend_gender TEXT," +
                "friend_muted TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Recreates only the friends table; the per-friend message tables stay as they are.
        db.execSQL("DROP TABLE IF EXISTS friends");
        onCreate(db);
    }

    /**
     * Builds one dialog per friends row, running separate last-message, unread-count and mute
     * queries for each, so the cost grows with the number of friends.
     */
    public ArrayList<DialogModel> getDialogs() {
        ArrayList<DialogModel> dialogs = new ArrayList<>();
        for (UserModel friend : getFriends()) {
            ArrayList<UserModel> users = new ArrayList<>();
            users.add(friend);
            dialogs.add(new DialogModel(friend.getId(), friend.getName(), users, getLastMessage(friend), getUnreadCount(friend), false, isFriendMuted(friend)));
        }
        return dialogs;
    }

    /**
     * Returns true only for a newly stored incoming message. An outgoing message is inserted as
     * read, or overwritten if its id is already stored, and then the whole conversation is marked
     * read. An incoming message is inserted as unread once, and a repeat is ignored.
     */
    public boolean saveMessage(MessageModel message) {
        UserModel owner = message.getUser();
        UserModel interlocutor = message.getReceiver();
        if (owner.getId().equals(AccountStore.getInstance(context).getUserId())) {
            addFriend(interlocutor);
            createDialogTable(interlocutor);
            if (isMessageExist(message, interlocutor)) {
                updateMessage(message, interlocutor);
            } else {
                addMessage(message, interlocutor, "1");
            }
            clearUnreadMessages(interlocutor);
            return false;
        } else {
            addFriend(owner);
            createDialogTable(owner);
            if (!isMessageExist(message, owner)) {
                addMessage(message, owner, "0");
                return true;
            }
            return false;
        }
    }

    /**
     * Falls back to a UserModel built from the id alone when no row matches or the query fails.
     */
    public UserModel getFriendById(String friendId) {
        UserModel friend = new UserModel(friendId);
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            Cursor cursor = db.rawQuery("SELECT  * FROM friends WHERE friend_id=?", new String[]{friendId});
            cursor.moveToFirst();
            if (cursor.getCount() > 0) {
                // Columns 1 to 3 are friend_id, friend_name and friend_gender. The mute flag is
                // read only by isFriendMuted.
                friend = new UserModel(cursor.getString(1), cursor.getString(2), cursor.getString(3));
            }
            cursor.close();
            db.close();
        } catch (Exception e) {
            Timber.d("xmpp: DBHelper: getFriendByID: error = %s", e.getMessage());
        }
        return friend;
    }

    public ArrayList<UserModel> getFriends() {
        ArrayList<UserModel> listFriends = new ArrayList<>();
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            Cursor cursor = db.rawQuery("SELECT  * FROM friends", null);
            cursor.moveToFirst();
            if (cursor.getCount() > 0) {
                for (int i = 0; i < cursor.getCount(); i++) {
                    UserModel friend = new UserModel(cursor.getString(1), cursor.getString(2), cursor.getString(3));
                    listFriends.add(friend);
                    cursor.moveToNext();
                }
            }
            cursor.close();
            db.close();
        } catch (Exception e) {
            Timber.d("xmpp: DBHelper: getFriends: error = %s", e.getMessage());
        }
        return listFriends;
    }

    /**
     * Pass "1" or "0" for muted, because isFriendMuted treats only "1" as muted. The bracketed
     * name is the same friends table.
     */
    public void setFriendMuted(UserModel friend, String muted) {
        try {
            ContentValues values = new ContentValues();
            values.put("friend_muted", muted);
            SQLiteDatabase db = this.getReadableDatabase();
            db.update("[friends]", values, "friend_id=?", new String[]{friend.getId()});
            db.close();
        } catch (Exception e) {
            Timber.d("xmpp: DBHelper: setFriendMuted: error = %s", e.getMessage());
        }
    }

    /**
     * Replaces the stored JSON of an existing message and leaves its read flag and primary key
     * unchanged. No row is added when the id isn't stored.
     */
    public void updateMessage(MessageModel message, UserModel friend) {
        try {
            ContentValues values = new ContentValues();
            values.put("message", new Gson().toJson(message));
            SQLiteDatabase db = this.getReadableDatabase();
            db.update(tableName(friend), values, "message_id=?", new String[]{message.getId()});
            db.close();
        } catch (Exception e) {
            Timber.d("xmpp: DBHelper: updateMessage: error = %s", e.getMessage());
        }
    }
}
