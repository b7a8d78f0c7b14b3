/*
 * Groups two helpers for Android SharedPreferences inside an interface. SharedPreferencesCompat
 * writes an editor's changes through apply when reflection finds that method, and otherwise
 * through commit. SpUtil is a lazily made singleton whose static preferences and editor serve the
 * "Config" file; it picks the typed get or put by the simple class name of the value. Its history
 * methods keep comma-terminated search lists in a separate "search_history" file, under one of
 * four keys chosen by a type argument. getInstance must run before any other SpUtil method, since
 * the history methods read the static context it sets.
 */
package hdu.com.rmsearch.interfaces;

import android.content.Context;
import android.content.SharedPreferences;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public interface MySharedPreferences {


    /**
     *  SharedPreferencesCompat.apply带版本兼容
     */

    class SharedPreferencesCompat {
        /**
         * Looked up once when the class loads; a null here makes every apply call fall back to
         * commit.
         */
        private static final Method sApplyMethod = findApplyMethod();

        /**
         * 反射查找apply的方法
         *
         * @return
         */
        private static Method findApplyMethod() {
            try {
                Class<SharedPreferences.Editor> clz = SharedPreferences.Editor.class;
                return clz.getMethod("apply");
            } catch (NoSuchMethodException e) {
            }

            return null;
        }

        /**
         * 如果找到则使用apply执行，否则使用commit
         *
         * @param editor
         */
        public static void apply(SharedPreferences.Editor editor) {
            try {
                if (sApplyMethod != null) {
                    // Returns only after a successful reflective call; if any of the three caught
                    // exceptions is thrown, it is dropped and control falls through to commit.
                    sApplyMethod.invoke(editor);
                    return;
                }
            } catch (IllegalArgumentException e) {
            } catch (IllegalAccessException e) {
            } catch (InvocationTargetException e) {
            }
            // commit writes synchronously, and its success flag is ignored.
            editor.commit();
        }
    }

    /**
     *  SharedPreferences 工具类
     * SpUtil.getInstance(this).saveData("isFirst",true);
     * boolean b = (boolean) SpUtil.getInstance(this).getData("isFirst",false);
     */

    class SpUtil {
        /**
         * Replaced on each getInstance call; the history methods open their file through whichever
         * context was passed last.
         */
        public static Context mContext;
        private static SharedPreferences mPreferences;
        /**
         * One editor is reused by saveData, remove and clear, and each of them pushes it through
         * SharedPreferencesCompat.apply.
         */
        private static SharedPreferences.Editor mEditor;
        private static SpUtil mSpUtil;
        /**
         * SharedPreferences储存文件名称
         */
        private static final String FILE_NAME = "Config";

        /**
         * 传入上下文
         *
         * @param context
         */
        SpUtil(Context context) {
            mPreferences = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
            mEditor = mPreferences.edit();
        }

        /**
         * 非线程安全单例模式
         * 要传入上下文（建议context参数传入getApplicationContext()）
         *
         * @return
         */
        public static SpUtil getInstance(Context context) {
            // The Config preferences stay bound to the context of the first call, while mContext
            // follows the latest call.
            mContext = context;
            if (mSpUtil == null) {
                mSpUtil = new SpUtil(mContext);
            }
            return mSpUtil;
        }

        /**
         * 存储数据
         *
         * @param key
         * @param value
         */
        public void saveData(String key, Object value) {
            // The type is chosen by simple class name, so a null value throws
            // NullPointerException. A type outside the five, such as a Double 1.5, stores nothing,
            // though apply still runs.
            String type = value.getClass().getSimpleName();
            if ("Integer".equals(type)) {
                mEditor.putInt(key, (Integer) value);
            } else if ("Boolean".equals(type)) {
                mEditor.putBoolean(key, (Boolean) value);
            } else if ("String".equals(type)) {
                mEditor.putString(key, (String) value);
            } else if ("Float".equals(type)) {
                mEditor.putFloat(key, (Float) value);
            } else if ("Long".equals(type)) {
                mEditor.putLong(key, (Long) value);
            }
            SharedPreferencesCompat.apply(mEditor);
        }

        /**
         * 读取数据
         *
         * @param key          存储数据时对应的key
         * @param defaultValue 默认值（如果没有找到则直接返回defaultValue）
         * @return
         */
        public Object getData(String key, Object defaultValue) {
            // defaultValue fixes the type that is read and must be non-null. A key stored under
            // another type makes the Android getter throw ClassCastException, and an unsupported
            // default type returns null.
            String type = defaultValue.getClass().getSimpleName();
            if ("Integer".equals(type)) {
                return mPreferences.getInt(key, (Integer) defaultValue);
            } else if ("Boolean".equals(type)) {
                return mPreferences.getBoolean(key, (Boolean) defaultValue);
            } else if ("String".equals(type)) {
                return mPreferences.getString(key, (String) defaultValue);
            } else if ("Float".equals(type)) {
                return mPreferences.getFloat(key, (Float) defaultValue);
            } else if ("Long".equals(type)) {
                return mPreferences.getLong(key, (Long) defaultValue);
            }
            return null;
        }

        public void save(String keyContent, String type) {
            SharedPreferences historyP = mContext.getSharedPreferences("search_history",Context.MODE_PRIVATE);
            String history;
            // type picks the key: "pro" gives history, "using" gives history_using, "address"
            // gives history_address, and any other string gives history_e; it must not be null.
            if(type.equals("pro")){
                history = historyP.getString("history","");
            }else if(type.equals("using")){
                history = historyP.getString("history_using","");
            }else if(type.equals("address")){
                history = historyP.getString("history_address","");
            }else {
                history = historyP.getString("history_e","");
            }
            StringBuilder sb = new StringBuilder(history);
            sb.append(keyContent + ",");
            // Entries are stored comma-terminated, as "a,b,". A leading comma is added so only
            // whole entries match.
            if (!("," + history).contains("," + keyContent + ",")) {
                // Reached only for new entries, which are appended last: with "a,b," stored,
                // saving "b" writes nothing, while saving "c" stores "a,b,c,".
                SharedPreferences.Editor ep = historyP.edit();
                if(type.equals("pro")){
                    ep.putString("history", sb.toString());
                }else if(type.equals("using")){
                    ep.putString("history_using", sb.toString());
                }else if (type.equals("address")){
                    ep.putString("history_address",sb.toString());
                }else {
                    ep.putString("history_e",sb.toString());
                }
                ep.commit();
            }
        }

        public String[] getHistoryList(String type) {
            SharedPreferences historyP = mContext.getSharedPreferences("search_history",Context.MODE_PRIVATE);
            String value;
            if(type.equals("pro")){
                value = historyP.getString("history", "");
            }else if(type.equals("using")){
                value = historyP.getString("history_using","");
            }else if(type.equals("address")){
                value = historyP.getString("history_address","");
            }else {
                value = historyP.getString("history_e", "");
            }
            // split drops trailing empty strings, so "a,b,c," gives [a, b, c], while an empty
            // stored value gives one empty string.
            String[] array = value.split(",");
            List list = Arrays.asList(array);
            // Arrays.asList is backed by array, so this reverses array in place and the newest
            // entries come first: [a, b, c] becomes [c, b, a].
            Collections.reverse(list);
            // Keeps at most the ten most recent entries.
            if (array.length > 10) {
                String[] temp = new String[10];
                System.arraycopy(array, 0, temp, 0, 10);
                return temp;
            }
            return array;
        }

        public void cleanHistory(String type) {
            SharedPreferences historyP = mContext.getSharedPreferences("search_history",Context.MODE_PRIVATE);
            SharedPreferences.Editor ep = historyP.edit();
            // Removes the whole key for the chosen list; the other lists and the Config file are
            // untouched.
            if(type.equals("pro")){
                ep.remove("history");
            }else if(type.equals("using")){
                ep.remove("history_using");
            }else if(type.equals("address")){
                ep.remove("history_address");
            }else {
                ep.remove("history_e");
            }
            ep.commit();
        }

        public void deleteContent(String content,String type){
            SharedPreferences historyP = mContext.getSharedPreferences("search_history",Context.MODE_PRIVATE);
            String history;
            if(type.equals("pro")){
                history = historyP.getString("history", "");
            }else if(type.equals("using")){
                history = historyP.getString("history_using","");
            }else if(type.equals("address")){
                history = historyP.getString("history_address","");
            }else {
                history = historyP.getString("history_e", "");
            }
            StringBuilder sb = new StringBuilder(history);
            if(sb.length() > 0){
                sb.append(content + ",");
            }
            // Removes every whole entry equal to content; a leading comma keeps longer entries
            // such as "ab," intact.
            String newHis = ("," + history).replace("," + content + ",", ",").substring(1);
            // Worked case: history "a,ab,b," with content "ab" becomes ",a,ab,b,", then ",a,b,",
            // and dropping the added comma stores "a,b,"; an empty history stays empty.
            SharedPreferences.Editor ep = historyP.edit();
            if(type.equals("pro")){
                ep.putString("history", newHis);
            }else if(type.equals("using")) {
                ep.putString("history_using", newHis);
            }else if(type.equals("address")){
                ep.putString("history_address",newHis);
            }else {
                ep.putString("history_e",newHis);
            }
            // Written even when nothing matched, in which case the same value is stored again.
            ep.commit();
        }

        /**
         * 清除所有数据
         */
        public void clear() {
            // Clears only the Config file; the search_history lists are kept.
            mEditor.clear();
            SharedPreferencesCompat.apply(mEditor);
        }

        /**
         * 删除指定key对应数据
         *
         * @param key
         */
        public void remove(String key) {
            mEditor.remove(key);
            SharedPreferencesCompat.apply(mEditor);
        }

        /**
         * 查询某个key是否存在
         *
         * @param key
         * @return
         */
        public boolean contains(String key) {
            return mPreferences.contains(key);
        }

        /**
         * 返回所有的键值对
         *
         * @return
         */
        public Map<String, ?> getAll() {
            // Returns the entries of the Config file only.
            return mPreferences.getAll();
        }
    }
}
