package com.renlenix.utils;

import android.database.Cursor;

import com.renlenix.asynctasks.AsyncTask;
import com.renlenix.newsfeed.NFItem;
import com.renlenix.newsfeed.NFParser;
import com.renlenix.utils.cache.ICache;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This singleton class manages the parsing of different {@link NFItem}. Objects used to execute each
 * parsing task asynchronously using an {@link com.renlenix.asynctasks.AsyncTask} inner class. In case
 * a parsing task is finished, the parsed {@link NFItem} saved into an internal {@link ICache} object using
 * the given key and can be retrieved (if already parsed).
 *
 */
public final class NFItemWorker {


    /**
     * A singleton instance of the class.
     */
    private static NFItemWorker s_instance = new NFItemWorker();

    /**
     * Saves and provides {@link NFItem}s which are already parsed in the cache.
     */
    private NFItemCache m_cache;
    /**
     * Provides an record of all the executing parse NF item tasks to prevent parsing of
     * already executing tasks.
     */
    private Map<String, ParseNFItemTask> m_executingTasks;
    /**
     * Used to ensure one thread at a time having access to the {@link #m_executingTasks} object.
     */
    private Object m_executingTasksLock;

    /**
     * A list of all the registered observers. Every observer objects is notified once, a new task
     * is finished or all tasks are performed.
     */
    private List<NFItemWorkerObserver> m_observers;
    /**
     * Used to ensure one thread at a time having access to the {@link #m_observers} object.
     */
    private Object m_observersLock;

    /**
     * Indicates whether the listener has performed or not parsing of all items
     * stored in the cursor.
     */
    private boolean m_bHasPerformedReadAllTask = false;

    /**
     * The constructor of the class. Initializes the internal data objects and #m_observersLock and #m_executingTasksLock.
     */
    private NFItemWorker(){
        // Created once when the class loads, and all state lives in this single instance.
        m_cache = new NFItemCache();

        m_observers = new ArrayList<NFItemWorkerObserver>();
        m_observersLock = new Object();

        m_executingTasks = new HashMap<String, NFItemWorker.ParseNFItemTask>();
        m_executingTasksLock = new Object();
    }

    //==============================================================================================
    // Public interface methods.
    //==============================================================================================

    /**
     * @return A singleton instance of the class.
     */
    public static NFItemWorker getInstance(){
        return s_instance;
    }

    /**
     * Returns whether the {@link NFItem} with the given key is in the cache and the timestamp
     * of the item in cache is not older than the given one (in order to use the cached version).
     * @param strKey The key of the {@link NFItem}.
     * @param lTimeStamp The time stamp which the cached {@link NFItem} must not be older than.
     * @return True if it's in the cache and false otherwise.
     */
    private boolean isNFItemInCache(String strKey, long lTimeStamp){
        NFItem item;
        // The cache has its own internal lock. This outer lock only serializes callers that also
        // lock m_cache.
        synchronized (m_cache) {
            item = m_cache.get(strKey);
        }

        if(item != null){
            try{
                // An equal timestamp counts as fresh. A stored timestamp that is not a number
                // makes the item count as stale, so it is parsed again.
                return Long.parseLong(item.GetTimestamp()) >= lTimeStamp;
            }catch(NumberFormatException e){
                return false;
            }
        }

        return false;
    }

    /**
     * Will return the cached {@link NFItem} for the given key, if it is available and recent
     * enough. Otherwise starts parsing the given string asynchronously and returns null.
     * @param strKey The key of the {@link NFItem}.
     * @param strNFItem The string of the {@link NFItem} to use if the item is not in the cache.
     * @param lTimeStamp The time stamp which the cached {@link NFItem} must not be older than.
     * @return The parsed {@link NFItem} or null if not yet parsed.
     */
    public NFItem getOrParseNFItem(String strKey, String strNFItem, long lTimeStamp){
        // On a miss this returns null at once. Callers learn of the result through onNFItemParsed
        // and then ask again.
        NFItem item = null;
        //Check whether the item is already in the cache and newer
        if(isNFItemInCache(strKey, lTimeStamp))
            item = m_cache.get(strKey);
        else{
            //The item does not exist in the cache or its not new enough, therefore let's
            //parse it asynchronously.
            parseNFItemAsync(strKey, strNFItem, lTimeStamp);
        }

        return item;
    }

    /**
     * Will execute the {@link ParseNFItemTask} with the string and the key of the {@link NFItem} if
     * needed.
     * @param strKey The key of the {@link NFItem}.
     * @param strNFItem The string of the NF item to parse.
     * @param lTimeStamp The timestamp of the item to parse.
     */
    private void parseNFItemAsync(String strKey, String strNFItem, long lTimeStamp){
        //First check whether a task for this item is already executed.
        synchronized (m_executingTasksLock) {
            //Cancel the already running task if its timestamp is older
            if (isTaskRunningWithOlderTimestamp(strKey, lTimeStamp))
                cancelRunningTask(strKey);

            // The new task adds itself to m_executingTasks in onPreExecute, so isTaskRunning sees
            // it only after that has run.
            if (!isTaskRunning(strKey)) {
                //Execute the asynchronous task on the serial executor.
                ParseNFItemTask task = new ParseNFItemTask(strKey, lTimeStamp);
                // The serial executor parses one item at a time, in request order.
                task.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, strNFItem);
            }
        }
    }

    /**
     * Will parse all the items in the given cursor and store into the cache in an {@link com.renlenix.asynctasks.AsyncTask}.
     * @param cursor The cursor of all the items to parse.
     */
    public void parseAllNFItemsAsync(Cursor cursor){
        ParseAllNFItemsTask task = new ParseAllNFItemsTask(cursor);
        task.execute();
    }

    /**
     * Cancels the {@link ParseNFItemTask} which is executing with the given key, if there is one.
     * @param strKey The key of the {@link NFItem} to cancel in the {@link ParseNFItemTask} if is executing.
     */
    private void cancelRunningTask(String strKey){
        synchronized (m_executingTasksLock) {
            ParseNFItemTask task = m_executingTasks.get(strKey);
            // cancel(true) also asks to interrupt a task that is already running. The map entry is
            // removed here, so a new task for the key can start at once.
            if (task != null) {
                task.cancel(true);
                m_executingTasks.remove(strKey);
            }
        }
    }

    /**
     * Checks whether the a {@link ParseNFItemTask} with the given key is already executing or not.
     * @param strKey The key of the {@link NFItem} to check for a runnning {@link ParseNFItemTask}s.
     */
    private boolean isTaskRunning(String strKey){
        synchronized (m_executingTasksLock) {
            // A key stays in the map from onPreExecute until the task is cancelled or finishes.
            return m_executingTasks.get(strKey) != null;
        }
    }

    /**
     * Checks whether the a {@link ParseNFItemTask} with the given key is already executing and with
     * a older time stamp as the given one.
     * @param strKey The key of the {@link NFItem} to check for a runnning {@link ParseNFItemTask}s.
     * @param lTimeStamp The timestamp of the item.
     */
    private boolean isTaskRunningWithOlderTimestamp(String strKey, long lTimeStamp){
        synchronized (m_executingTasksLock) {
            ParseNFItemTask task = m_executingTasks.get(strKey);
            // Equal timestamps do not count as older, so a duplicate request leaves the running
            // task alone.
            return (task != null && task.getTimestamp() < lTimeStamp);
        }
    }

    /**
     * Adds the given observer to the internal list of observers. After this point, everytime, this class finishes
     * the execution of the parse tasks, it notifies this observer.
     * @param observer The given observer to notify when there's a new finished parsed {@link com.renlenix.newsfeed.NFItem}.
     */
    public void registerObserver(NFItemWorkerObserver observer){
        synchronized (m_observersLock) {
            // The same observer added twice is notified twice, and each unregister removes only
            // one entry.
            m_observers.add(observer);
        }
    }

    /**
     * Removes the the given observer from the internal list of observers. After this point, no
     * more notifications for finished parsing tasks are returned to this observer.
     * @param observer The observer to unregister.
     */
    public void unregisterObserver(NFItemWorkerObserver observer){
        synchronized (m_observersLock) {
            m_observers.remove(observer);
        }
    }

    /**
     * Returns whether this class has performed reading all items in cursor or not. If it has
     * performed, parsing is already done and all headers are available.
     * @return True if the cursor is already read and parsed and false otherwise.
     */
    public boolean hasPerformedReadAllTask(){
        // Set when the first read-all task finishes and never reset.
        return m_bHasPerformedReadAllTask;
    }

    //==============================================================================================
    // Helpers.
    //==============================================================================================

    /**
     * Notifies all the observers about a successful {@link com.renlenix.newsfeed.NFItem} parsing task of
     * the {@link NFItem} with the given key, so that they can act upon it.
     * @param strKey The key of the {@link NFItem} which is ready to be read.
     */
    private void notifyNFItemParsed(String strKey){
        synchronized (m_observersLock) {
            // Observers run while the list lock is held. They must not register or unregister from
            // inside the callback, or the list would change during iteration.
            for (NFItemWorkerObserver observer : m_observers) {
                if(observer != null)
                    observer.onNFItemParsed(strKey);
            }
        }
    }

    /**
     * Notifies all observers about the successful parsing of all {@link com.renlenix.newsfeed.NFItem}s of the cursor.
     * Observers can act upon this finding and update any list views or so.
     * @param cursor The cursor which will have all the newsfeeditems parsed and cached.
     */
    private void notifyAllNFItemsParsed(Cursor cursor){
        synchronized (cursor) {
            for (NFItemWorkerObserver observer : m_observers) {
                if(observer != null)
                    observer.onAllNFItemsParsed(cursor);
            }
        }
    }

    /**
     * A class which handles the parsing of a {@link com.renlenix.newsfeed.NFItem} in background and
     * then stores it into the cache if it was successful.
     *
     */
    private class ParseNFItemTask extends AsyncTask<String, Void, NFItem>{
        /**
         * The key of the {@link NFItem} to parse and store in the cache.
         */
        private String m_strKey;
        /**
         * The time stamp of the {@link NFItem}. A running task with an older time stamp
         * is cancelled when a newer one is requested.
         */
        private long m_timestamp;

        /**
         * It takes the key of the {@link NFItem} which must be unique string and initializes the
         * internal data objects.
         * @param strKey The key of the newsfeed item to parse.
         * @param lTimeStamp The timestamp of the {@link NFItem}.
         */
        public ParseNFItemTask(String strKey, long lTimeStamp){
            m_strKey = strKey;
            m_timestamp = lTimeStamp;
        }

        @Override
        protected void onPreExecute() {
            /*
             * Take care of adding itself to the list of running tasks, when the task is just going to
             * be executed.
             */
            synchronized (m_executingTasksLock) {
                // Registered here rather than at creation, so only tasks actually submitted count
                // as running.
                m_executingTasks.put(m_strKey, this);
            }
        }

        @Override
        protected NFItem doInBackground(String... params) {
            NFItem item;
            try {
                //The parameters of the function should be only the newsfeed item string
                String strNFItem = params[0];
                /*
                 * At this point of view, we need to check whether this task is cancelled or not. If it is true,
                 * don't even bother parsing it. Otherwise just parse it and get the result.
                 */
                if (!isCancelled())
                    item = NFParser.ParseItem(strNFItem);
                else
                    item = null;
            }catch(RenleNixException e){
                // A parse error yields null, which skips both the cache and the notification.
                item = null;
            }

            return item;
        }

        @Override
        protected void onPostExecute(NFItem nfItem) {
            if(nfItem != null){
                // Cached before notifying, so observers can read the item from the cache in
                // onNFItemParsed.
                m_cache.put(m_strKey, nfItem);

                notifyNFItemParsed(m_strKey);
            }
            /*
             * Take care of removing itself from the list of running tasks, when the task was already
             * finished but not cancelled.
             */
            synchronized (m_executingTasksLock) {
                if (m_executingTasks.get(m_strKey) == this)
                    m_executingTasks.remove(m_strKey);
            }
        }

        @Override
        protected void onCancelled(NFItem nfItem) {
            /*
             * Take care of removing itself from the list of running tasks, when the task was cancelled
             * before the execution.
             */
            synchronized (m_executingTasksLock) {
                if (m_executingTasks.get(m_strKey) == this)
                    m_executingTasks.remove(m_strKey);
            }
        }

        /**
         * @return The timestamp of the {@link NFItem} for this thread.
         */
        public long getTimestamp(){
            return m_timestamp;
        }
    }

    /**
     * Will be used in order to parse all the {NFItem}s of the given cursor asynchronously.
     * If a already parsed {@link NFItem} is in the cache and it is not updated, this
     * does not parse it.
     *
     */
    private class ParseAllNFItemsTask extends AsyncTask<Void, Void, Void>{
        /**
         * A cursor which contains the {@link NFItem}s as string.
         */
        private Cursor m_cursor;
        /**
         * Stores the initial position of the cursor and sets it back after finishing of the task.
         */
        private int m_initialPosition;

        /**
         * Saves the given cursor and gives it this class for later use.
         * @param cursor The cursor of {@link NFItem}s which should be parsed.
         */
        public ParseAllNFItemsTask(Cursor cursor){
            m_cursor = cursor;
        }

        @Override
        protected void onPreExecute() {
            // Locking the cursor keeps other code that locks the same cursor from moving it while
            // the position changes.
            synchronized (m_cursor) {
                //Store the initial positon of the cursor and set it back to the beginning
                m_initialPosition = m_cursor.getPosition();
                // -1 is before the first row, so the first moveToNext lands on row 0.
                m_cursor.moveToPosition(-1);
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            // The cursor stays locked for the whole pass, so anyone else locking it waits until
            // every row is done.
            synchronized (m_cursor){
                //Move to each item position and parse the nf item.
                while(m_cursor != null && !m_cursor.isClosed() &&  m_cursor.moveToNext()){
                    // Column names must match the newsfeed table, since getColumnIndex returns -1
                    // for an unknown name.
                    String strKey = m_cursor.getString(m_cursor.getColumnIndex("tbRenleNixNewsfeedItemsTableKey"));
                    String strNFItem = m_cursor.getString(m_cursor.getColumnIndex("tbRenleNixNewsfeedItemsTablePayload"));
                    long timestamp = m_cursor.getLong(m_cursor.getColumnIndex("tbRenleNixNewsfeedItemsTableTimestamp"));

                    //If the item is not in the cache, parse it. Otherwise, let it as it is.
                    if(!isNFItemInCache(strKey, timestamp)) {
                        try {
                            NFItem item = NFParser.ParseItem(strNFItem);
                            // Items parsed here go straight into the cache without per-item
                            // notifications. Observers hear only onAllNFItemsParsed.
                            m_cache.put(strKey, item);
                        } catch (RenleNixException e) {
                            /*
                             * Todo: ideally this exception should be addressed in
                             * near future. Please don't leave it like this for
                             * long time.
                             */
                        }
                    }
                }
                return null;
            }
        }

        @Override
        protected void onPostExecute(Void res) {
            synchronized (m_cursor) {
                //Move to the initial position again and notify all the observers.
                if (!m_cursor.isClosed())
                    m_cursor.moveToPosition(m_initialPosition);
                notifyAllNFItemsParsed(m_cursor);
                // Dropped after notifying, so the task keeps no reference to the cursor.
                m_cursor = null;

                // Set even if the loop stopped early because the cursor was closed.
                m_bHasPerformedReadAllTask = true;
            }
        }
    }

    /**
     * Will be used for providing a clean interface to manage the cache. Different threads
     * can access a cache but just with a clean methods, which this class provides.
     *
     */
    private class NFItemCache implements ICache<String, NFItem>{
        /**
         * The map where all the {@link NFItem}s are stored.
         */
        private Map<String, NFItem> m_cache;
        /**
         * The lock which ensures only one thread can access the cache at a given moment.
         */
        private Object m_cacheLock;

        /**
         * Creates a new instance of the class and initializes {@linkplain #m_cache} and {@linkplain #m_cacheLock}.
         */
        public NFItemCache(){
            m_cache = new HashMap<String, NFItem>();
            m_cacheLock = new Object();
        }

        @Override
        public boolean put(String strKey, NFItem value) {
            // Nulls are rejected, so a null from get always means the key is absent.
            if(strKey == null || value == null)
                throw new NullPointerException("Null keys or values are not permitted.");

            synchronized (m_cacheLock){
                NFItem item = m_cache.put(strKey, value);
                // True when an existing item was replaced.
                return (item != null);
            }
        }

        @Override
        public NFItem get(String strKey) {
            synchronized (m_cacheLock) {
                return m_cache.get(strKey);
            }
        }

        @Override
        public boolean remove(String strKey) {
            synchronized (m_cacheLock){
                NFItem item = m_cache.remove(strKey);
                // True only if an item was actually removed.
                return (item != null);
            }
        }

        @Override
        public void clear() {
            synchronized (m_cacheLock) {
                m_cache.clear();
            }
        }
    }

    /**
     * Implements some methods which will be executed from {@link NFItemWorker} in order to notify of some
     * tasks. These methods should not perform long running tasks as they will be executed in the UI thread, since
     * they do not use an asynchronous task for execution.
     *
     */
    public interface NFItemWorkerObserver{
        /**
         * Executes when a single {@link NFItem} is parsed with the given key and can be read
         * from the internal cache.
         * @param strKey The key of the finished parsed {@link NFItem}.
         */
        void onNFItemParsed(String strKey);

        /**
         * Executes when all item of the cursor are read and the correct cache data is used.
         * @param cursor The cursor with all parsed {@link NFItem}s.
         */
        void onAllNFItemsParsed(Cursor cursor);
    }
}
