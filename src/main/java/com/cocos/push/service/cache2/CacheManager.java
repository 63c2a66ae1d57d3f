/*
 * Stores the push service's local state as small files under a joyCache/push folder, choosing per
 * call between external storage and the app's private files directory. Most records are JSON
 * objects wrapping a "list" or "applist" array. Each save or delete reads the whole array, edits
 * it in memory and writes it all back, so nothing is cached between calls. Server addresses,
 * cached messages and silent-notify packages use hand-built "#"-separated text instead, and notify
 * tasks go to AppMsgCacheDao. Each file-backed call resolves its root again, so a change in
 * storage state between a save and a later read can send them to different folders.
 */
package com.cocos.push.service.cache2;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import com.cocos.push.service.CCPushService;
import com.cocos.push.service.model.AppEntry;
import com.cocos.push.service.model.AppRegisterInfo;
import com.cocos.push.service.model.HeartBeatStrategy;
import com.cocos.push.service.model.LocalTimer;
import com.cocos.push.service.model.PushMessage;
import com.cocos.push.service.model.QuietTime;
import com.cocos.push.service.model.ServerAddress;
import com.cocos.push.service.cache.AppMsgCacheDao;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every member is static and there is no instance state. Only saveCachePackages and
 * loadCachePackages lock on the class. Two read-modify-write calls on the same record file from
 * different threads can therefore interleave, and callers that need atomic updates must order them
 * themselves.
 */
public final class CacheManager {
    /**
     * Starts as null, so readers must check before use. volatile makes a newly assigned set
     * visible to other threads, but it does not coordinate changes made inside the HashSet itself.
     */
    public static volatile HashSet<String> receivedMsgIds = null;

    /**
     * Returns false when external storage is not mounted or an exception is thrown. Otherwise it
     * returns true once the folders are found or a creation attempt has run. getCacheRoot and the
     * inline root choices rely on this to decide whether the external root can be used.
     */
    public static boolean checkSdCardDirs() {
        boolean isOk = false;
        String root;

        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            try {
                root = Environment.getExternalStorageDirectory().toString();
                String[] subDirs = new String[]{"/joyCache", "/joyCache/push", "/joyCache/push/icon"};

                File f2 = new File(root + subDirs[1]);
                File f3 = new File(root + subDirs[2]);

                // The fast path checks only the two deeper folders. The icon folder sits inside
                // push, which sits inside joyCache, so their existence implies the top folder
                // exists too.
                if (f2.exists() && f3.exists()) {
                    isOk = true;
                } else {
                    // The loop goes outermost first and creates only the levels that are missing.
                    // mkdirs would also create absent parents, so a missing middle level does not
                    // stop the icon folder from being made.
                    for (int i = 0; i < subDirs.length; i++) {
                        File f = new File(root + subDirs[i]);

                        if (!f.exists()) {
                            f.mkdirs();
                        }
                    }

                    // This is reached after the creation loop whatever each mkdirs call returned.
                    // Only an exception keeps the result false.
                    isOk = true;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        return isOk;
    }

    /**
     * Mirrors checkSdCardDirs for the private files directory, which has no mount state to test.
     * The result starts true and turns false only when getFilesDir or a File call throws.
     */
    public static boolean checkAppDataDirs(Context context) {
        boolean isOk = true;
        String root;

        try {
            root = context.getFilesDir().getAbsolutePath();
            String[] subDirs = new String[]{"/joyCache", "/joyCache/push", "/joyCache/push/icon"};

            File f2 = new File(root + subDirs[1]);
            File f3 = new File(root + subDirs[2]);

            // When both deeper folders already exist there is nothing to create. The empty branch
            // keeps the creation loop for the else case only.
            if (f2.exists() && f3.exists()) {
                // nothing
            } else {
                for (int i = 0; i < subDirs.length; i++) {
                    File f = new File(root + subDirs[i]);

                    if (!f.exists()) {
                        f.mkdirs();
                    }
                }
            }
        } catch (Exception ex) {
            isOk = false;
            ex.printStackTrace();
        }

        return isOk;
    }

    /**
     * The root string has no trailing separator, so every caller appends a path that starts with
     * "/joyCache". For example, root + "/joyCache/push/beatStrategy". External storage wins
     * whenever it is mounted and its folders check out. Otherwise the private files directory is
     * used, and null comes back when neither can be prepared. The literal "mounted" is the value
     * of the Environment.MEDIA_MOUNTED constant used by the inline copies of this choice further
     * down.
     */
    public static String getCacheRoot(Context context) {
        String root = null;
        final String state = Environment.getExternalStorageState();

        if ("mounted".equals(state) && checkSdCardDirs()) {
            root = Environment.getExternalStorageDirectory().toString();
        } else if (checkAppDataDirs(context)) {
            root = context.getFilesDir().getAbsolutePath();
        }

        return root;
    }

    /** 服务器列表只放在应用私有目录: 外部存储上的文件别的应用也能改写 */
    private static String getServerListRoot(Context context) {
        // checkAppDataDirs is run on every call, so the folder tree is recreated if it was removed
        // since the last call.
        return checkAppDataDirs(context) ? context.getFilesDir().getAbsolutePath() : null;
    }

    /**
     * Each address becomes "#host;port" with the leading separator kept. Two servers h1:80 and
     * h2:81 give "#h1;80#h2;81". A null or empty list returns false without touching the file, so
     * an earlier saved list stays in place. On success the result is whatever FileUtil.writeFile
     * reports.
     */
    public static boolean saveServerList(Context context, List<ServerAddress> serverAddrs) {
        boolean result = false;

        if (serverAddrs != null && serverAddrs.size() > 0) {
            try {
                StringBuilder serverInfos = new StringBuilder();

                for (int i = 0; i < serverAddrs.size(); i++) {
                    ServerAddress serverAddr = serverAddrs.get(i);

                    serverInfos.append("#").append(serverAddr.getHost());
                    serverInfos.append(";").append(serverAddr.getPort());
                }

                if (TextUtils.isEmpty(serverInfos)) {
                    result = true;
                } else {
                    // readServerList and readServerListTest resolve their root the same way, so
                    // the saved list and both readers stay in the same folder even when external
                    // storage comes and goes.
                    String root = getServerListRoot(context);
                    result = FileUtil.writeFile(context, serverInfos.toString(),
                            root + "/joyCache/push/serverList");

                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        return result;
    }

    /**
     * Never returns an empty list: the fallback below guarantees at least one address. The caller
     * gets a fresh ArrayList it may modify.
     */
    public static List<ServerAddress> readServerList(Context context) {
        List<ServerAddress> serverAddrs = new ArrayList<ServerAddress>();
        String root = null;

        try {
            root = getServerListRoot(context);

            String str = FileUtil.readFile(root + "/joyCache/push/serverList");
            if (!TextUtils.isEmpty(str)) {
                // Splitting "#h1;80#h2;81" on "#" gives "", "h1;80" and "h2;81". The empty first
                // token is skipped by the isEmpty check below.
                String[] arr = str.split("#");
                for (String item : arr) {
                    if (!TextUtils.isEmpty(item)) {
                        String[] arr2 = item.split(";");
                        // An entry without a ";" part, or with a non-numeric port, throws here.
                        // The catch below then ends parsing, but the addresses added before that
                        // entry are kept.
                        ServerAddress serverAddr = new ServerAddress(arr2[0], Integer.parseInt(arr2[1]));
                        serverAddrs.add(serverAddr);
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Used when the file is missing, empty or unparsable from its first entry. The caller then
        // gets exactly one built-in address on port 8091.
        if (serverAddrs.size() == 0) {
            serverAddrs.add(new ServerAddress("203.0.113.1", 8091));
        }

        return serverAddrs;
    }

    /**
     * Writes a JSON object with the keys "interval", "timeout" and "retrys", which
     * readHeartBeatStrategy reads back by the same names. A null strategy is ignored. Failures are
     * only printed, and the method gives no result, so callers cannot tell whether the write
     * happened.
     */
    public static void saveHeartBeatStrategy(Context context, HeartBeatStrategy strategy) {
        if (strategy != null) {
            String root = getCacheRoot(context);

            try {
                JSONObject json = new JSONObject();
                json.put("interval", strategy.getInterval());
                json.put("timeout", strategy.getTimeout());
                json.put("retrys", strategy.getRetrys());

                FileUtil.writeFile(context, json.toString(),
                        root + "/joyCache/push/beatStrategy");
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Builds a strategy from the saved JSON when all three keys parse. Otherwise it returns the
     * built-in values set at the end. A fresh object is returned on every call.
     */
    public static HeartBeatStrategy readHeartBeatStrategy(Context context) {
        HeartBeatStrategy strategy = new HeartBeatStrategy();
        String root = null;

        try {
            root = getCacheRoot(context);

            try {
                String str = FileUtil.readFile(root + "/joyCache/push/beatStrategy");
                // A null read falls through to the defaults below rather than being treated as an
                // error.
                if (str != null) {
                    JSONObject json = new JSONObject(str);
                    // getInt throws JSONException when a key is missing or not numeric. The outer
                    // catch handles it, and any setter already applied is then overwritten by the
                    // defaults.
                    strategy.setInterval(json.getInt("interval"));
                    strategy.setTimeout(json.getInt("timeout"));
                    strategy.setRetrys(json.getInt("retrys"));

                    return strategy;
                }
            } catch (UnsupportedEncodingException ex) {
                ex.printStackTrace();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Defaults used when the file is missing, unreadable or incomplete: interval 300, timeout
        // 10, retrys 3.
        strategy.setInterval(300);
        strategy.setTimeout(10);
        strategy.setRetrys(3);

        return strategy;
    }

    /**
     * Queues a pending registration in the appRegisterTask file under "list". Returns true when
     * the entry was added or an entry with the same appid was already there. Returns false when
     * the info is invalid, no root can be prepared, or JSON handling fails.
     */
    public static boolean saveOneAppRegisterTask(Context context, AppRegisterInfo appRegister) {
        boolean result = false;
        String root = null;

        // The action is set before the isValid check, so validation sees it and every stored task
        // carries "register". The caller's object is modified as a side effect.
        appRegister.setAction("register");

        if (appRegister.isValid()) {
            String state = Environment.getExternalStorageState();
            // Same root choice as getCacheRoot, written inline so that an unusable storage state
            // returns false here instead of producing a null root.
            if (Environment.MEDIA_MOUNTED.equals(state) && checkSdCardDirs()) {
                root = Environment.getExternalStorageDirectory().toString();
            } else if (checkAppDataDirs(context)) {
                root = context.getFilesDir().getAbsolutePath();
            } else {
                return result;
            }

            try {
                String str = FileUtil.readFile(root + "/joyCache/push/appRegisterTask");
                if (!TextUtils.isEmpty(str)) {
                    try {
                        JSONObject json = new JSONObject(str);
                        JSONArray arr;
                        if (json.has("list")) {
                            arr = json.getJSONArray("list");
                        } else {
                            // A file that parses but has no "list" key is treated as an empty
                            // queue, and the new entry starts a fresh array.
                            arr = new JSONArray();
                        }
                        boolean isDuplicated = false;
                        for (int i = 0; i < arr.length(); i++) {
                            JSONObject tmpJson = arr.getJSONObject(i);

                            // Duplicates are judged by appid alone. A queued entry with the same
                            // appid but a different pkg, gamever or channel is left unchanged, and
                            // true is still returned.
                            if (tmpJson.has("appid") && appRegister.getAppId().equals(tmpJson.getString("appid"))) {
                                isDuplicated = true;
                                break;
                            }
                        }

                        if (isDuplicated) {
                            result = true;
                        } else {
                            JSONObject appRegJson = new JSONObject();
                            appRegJson.put("appid", appRegister.getAppId());
                            appRegJson.put("pkg", appRegister.getPkg());
                            appRegJson.put("gamever", appRegister.getGamever());
                            appRegJson.put("channel", appRegister.getChannel());
                            appRegJson.put("action", appRegister.getAction());

                            // New tasks go to the end of the array. readOneAppRegisterTask takes
                            // the last element, so the most recently queued task is handed out
                            // first.
                            arr.put(appRegJson);

                            json.put("list", arr);

                            FileUtil.writeFile(context, json.toString(),
                                    root + "/joyCache/push/appRegisterTask");

                            result = true;
                        }
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    }
                } else {
                    // A missing or empty file starts a new document holding a one-entry list.
                    try {
                        JSONObject json = new JSONObject();
                        JSONArray arr = new JSONArray();

                        JSONObject appRegJson = new JSONObject();
                        appRegJson.put("appid", appRegister.getAppId());
                        appRegJson.put("pkg", appRegister.getPkg());
                        appRegJson.put("gamever", appRegister.getGamever());
                        appRegJson.put("channel", appRegister.getChannel());
                        appRegJson.put("action", appRegister.getAction());

                        arr.put(appRegJson);

                        json.put("list", arr);

                        FileUtil.writeFile(context, json.toString(),
                                root + "/joyCache/push/appRegisterTask");

                        result = true;
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        return result;
    }

    /**
     * A task may have been saved under either root, depending on storage state at save time, so
     * both are cleaned. state_sd starts true so that an unmounted card does not by itself cause
     * failure. The overall result needs the private folder to be prepared and both removals to
     * report true.
     */
    public static boolean removeOneAppRegisterTask(Context context, String appId) {
        boolean state_sd = true;
        boolean state_data = false;

        if (!TextUtils.isEmpty(appId)) {
            String state = Environment.getExternalStorageState();
            if (Environment.MEDIA_MOUNTED.equals(state) && checkSdCardDirs()) {
                state_sd = removeOneAppRegisterTaskAt(context, appId, Environment.getExternalStorageDirectory().toString());
            }

            if (checkAppDataDirs(context)) {
                state_data = removeOneAppRegisterTaskAt(context, appId, context.getFilesDir().getAbsolutePath());
            }
        }

        return state_sd && state_data;
    }

    /**
     * Rebuilds the list without every entry whose appid equals appId, so repeated entries are all
     * dropped. The file is rewritten only when at least one entry matched, which leaves an
     * unrelated file untouched.
     */
    private static boolean removeOneAppRegisterTaskAt(Context context, String appId, String root) {
        boolean result = true;

        try {
            String str = FileUtil.readFile(root + "/joyCache/push/appRegisterTask");
            if (!TextUtils.isEmpty(str)) {
                try {
                    JSONObject json = new JSONObject(str);

                    // getJSONArray throws when "list" is absent. The inner catch then prints the
                    // error and the file is left as it was.
                    JSONArray arr = json.getJSONArray("list");
                    JSONArray arrNew = new JSONArray();

                    if (arr != null && arr.length() > 0) {
                        boolean isAppRegisterExisted = false;

                        for (int i = 0; i < arr.length(); i++) {
                            JSONObject tmpJson = arr.getJSONObject(i);

                            // An entry lacking "appid" makes getString throw, which abandons the
                            // removal for this root with nothing written.
                            if (appId.equals(tmpJson.getString("appid"))) {
                                isAppRegisterExisted = true;
                            } else {
                                arrNew.put(tmpJson);
                            }
                        }

                        if (isAppRegisterExisted) {
                            json.remove("list");
                            json.put("list", arrNew);

                            FileUtil.writeFile(context, json.toString(),
                                    root + "/joyCache/push/appRegisterTask");
                        }

                        result = true;
                    }
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return result;
    }

    /**
     * Peeks at the last queued task without removing it. Callers must call
     * removeOneAppRegisterTask once it is handled, or the same task comes back on the next call.
     * Missing fields come back as empty strings. The result is null when no root is usable, the
     * file is empty, the list is empty, or the JSON cannot be read.
     */
    public static AppRegisterInfo readOneAppRegisterTask(Context context) {
        AppRegisterInfo appRegister = null;
        String root = null;

        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state) && checkSdCardDirs()) {
            root = Environment.getExternalStorageDirectory().toString();
        } else if (checkAppDataDirs(context)) {
            root = context.getFilesDir().getAbsolutePath();
        } else {
            return appRegister;
        }

        try {
            String str = FileUtil.readFile(root + "/joyCache/push/appRegisterTask");
            if (!TextUtils.isEmpty(str)) {
                try {
                    JSONObject json = new JSONObject(str);
                    JSONArray arr = json.getJSONArray("list");

                    // An empty array returns null directly rather than building an object with
                    // blank fields.
                    if (arr == null || arr.length() <= 0) {
                        return null;
                    }

                    // get returns an Object. An element that is not a JSON object fails the cast,
                    // the outer catch takes it, and null is returned because appRegister has not
                    // been assigned yet.
                    JSONObject tmpJson = (JSONObject) arr.get(arr.length() - 1);

                    appRegister = new AppRegisterInfo();
                    appRegister.setAppId(tmpJson.has("appid") ? tmpJson.getString("appid") : "");
                    appRegister.setPkg(tmpJson.has("pkg") ? tmpJson.getString("pkg") : "");
                    appRegister.setGamever(tmpJson.has("gamever") ? tmpJson.getString("gamever") : "");
                    appRegister.setChannel(tmpJson.has("channel") ? tmpJson.getString("channel") : "");
                    appRegister.setAction(tmpJson.has("action") ? tmpJson.getString("action") : "");
                } catch (JSONException ex) {
                    appRegister = null;
                    ex.printStackTrace();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return appRegister;
    }

    /**
     * Returns the first queued task whose appid equals appId, with missing fields as empty
     * strings, or null when none matches. A null appId throws at the equals call, which the outer
     * catch turns into a null result.
     */
    public static AppRegisterInfo readOneAppRegisterTaskById(Context context, String appId) {
        AppRegisterInfo appRegister = null;
        String root = null;

        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state) && checkSdCardDirs()) {
            root = Environment.getExternalStorageDirectory().toString();
        } else if (checkAppDataDirs(context)) {
            root = context.getFilesDir().getAbsolutePath();
        } else {
            return appRegister;
        }

        try {
            String str = FileUtil.readFile(root + "/joyCache/push/appRegisterTask");
            if (!TextUtils.isEmpty(str)) {
                try {
                    JSONObject json = new JSONObject(str);
                    JSONArray arr = json.getJSONArray("list");

                    if (arr == null || arr.length() <= 0) {
                        return null;
                    }

                    for (int i = 0; i < arr.length(); i++) {
                        JSONObject tmpJson = arr.getJSONObject(i);

                        if (tmpJson.has("appid") && appId.equals(tmpJson.getString("appid"))) {
                            appRegister = new AppRegisterInfo();
                            appRegister.setAppId(tmpJson.has("appid") ? tmpJson.getString("appid") : "");
                            appRegister.setPkg(tmpJson.has("pkg") ? tmpJson.getString("pkg") : "");
                            appRegister.setGamever(tmpJson.has("gamever") ? tmpJson.getString("gamever") : "");
                            appRegister.setChannel(tmpJson.has("channel") ? tmpJson.getString("channel") : "");
                            appRegister.setAction(tmpJson.has("action") ? tmpJson.getString("action") : "");

                            break;
                        }
                    }
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return appRegister;
    }

    /**
     * Queues a device-submit entry under "applist" in the deviceSubmitTask file, using the same
     * read-append-write pattern as the register queue. It also stores the "ver" field that the
     * register queue does not have.
     */
    public static boolean saveOneDeviceSubmitTask(Context context, AppEntry appEntry) {
        boolean result = false;
        String root = null;

        if (appEntry.isValid()) {
            String state = Environment.getExternalStorageState();
            if (Environment.MEDIA_MOUNTED.equals(state) && checkSdCardDirs()) {
                root = Environment.getExternalStorageDirectory().toString();
            } else if (checkAppDataDirs(context)) {
                root = context.getFilesDir().getAbsolutePath();
            } else {
                return result;
            }

            try {
                String str = FileUtil.readFile(root + "/joyCache/push/deviceSubmitTask");
                if (!TextUtils.isEmpty(str)) {
                    try {
                        JSONObject json = new JSONObject(str);

                        // Unlike the register queue, a parsed file without "applist" makes
                        // getJSONArray throw. The method then returns false and writes nothing.
                        JSONArray arr = json.getJSONArray("applist");

                        boolean isAppExisted = false;

                        for (int i = 0; i < arr.length(); i++) {
                            JSONObject tmpJson = arr.getJSONObject(i);

                            // Duplicates are judged by appid alone. Either way the method reports
                            // true, so callers cannot tell a fresh add from an existing entry.
                            if (tmpJson.has("appid") && appEntry.getAppId().equals(tmpJson.getString("appid"))) {
                                isAppExisted = true;
                                break;
                            }
                        }

                        if (!isAppExisted) {
                            JSONObject appJson = new JSONObject();
                            appJson.put("appid", appEntry.getAppId());
                            appJson.put("pkg", appEntry.getPkg());
                            appJson.put("gamever", appEntry.getGamever());
                            appJson.put("channel", appEntry.getChannel());
                            appJson.put("ver", appEntry.getVer());

                            arr.put(appJson);

                            json.put("applist", arr);

                            FileUtil.writeFile(context, json.toString(),
                                    root + "/joyCache/push/deviceSubmitTask");
                        }

                        result = true;
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    }
                } else {
                    try {
                        JSONObject json = new JSONObject();
                        JSONArray arr = new JSONArray();

                        JSONObject appJson = new JSONObject();
                        appJson.put("appid", appEntry.getAppId());
                        appJson.put("pkg", appEntry.getPkg());
                        appJson.put("gamever", appEntry.getGamever());
                        appJson.put("channel", appEntry.getChannel());
                        appJson.put("ver", appEntry.getVer());

                        arr.put(appJson);

                        json.put("applist", arr);

                        FileUtil.writeFile(context, json.toString(),
                                root + "/joyCache/push/deviceSubmitTask");

                        result = true;
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        return result;
    }

    /**
     * A null or empty appId returns true at once because there is nothing to remove. Otherwise
     * both roots are cleaned for the same reason as removeOneAppRegisterTask, with the same
     * combined result.
     */
    public static boolean removeOneDeviceSubmitTask(Context context, String appId) {
        boolean state_sd = true;
        boolean state_data = false;

        if (TextUtils.isEmpty(appId)) {
            return true;
        }

        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state) && checkSdCardDirs()) {
            state_sd = removeOneDeviceSubmitTaskAt(context, appId, Environment.getExternalStorageDirectory().toString());
        }

        if (checkAppDataDirs(context)) {
            state_data = removeOneDeviceSubmitTaskAt(context, appId, context.getFilesDir().getAbsolutePath());
        }

        return state_sd && state_data;
    }

    /**
     * Returns the writeFile result when an entry was removed. Returns true when the file is empty
     * or no entry matches, and false on JSON errors or other exceptions. Entries without "appid"
     * are kept, because the has check stops them from matching.
     */
    private static boolean removeOneDeviceSubmitTaskAt(Context context, String appId, String root) {
        boolean result = true;

        if (!TextUtils.isEmpty(appId)) {
            try {
                String str = FileUtil.readFile(root + "/joyCache/push/deviceSubmitTask");
                if (!TextUtils.isEmpty(str)) {
                    try {
                        JSONObject json = new JSONObject(str);

                        JSONArray arr = json.getJSONArray("applist");
                        JSONArray arrNew = new JSONArray();

                        if (arr != null && arr.length() > 0) {
                            boolean isAppExisted = false;

                            for (int i = 0; i < arr.length(); i++) {
                                JSONObject tmpJson = arr.getJSONObject(i);

                                if (tmpJson.has("appid") && appId.equals(tmpJson.getString("appid"))) {
                                    isAppExisted = true;
                                } else {
                                    arrNew.put(tmpJson);
                                }
                            }

                            if (isAppExisted) {
                                json.remove("applist");
                                json.put("applist", arrNew);

                                result = FileUtil.writeFile(context, json.toString(),
                                        root + "/joyCache/push/deviceSubmitTask");
                            }

                            // Returning here keeps a JSON failure from reaching the final return
                            // with the default true.
                            return result;
                        }
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                        return false;
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                result = false;
            }
        }

        return result;
    }

    /**
     * Returns the file's raw JSON text, not parsed objects, so the caller gets exactly what was
     * stored. Parsing here only confirms that "applist" exists and has at least one entry.
     * Otherwise, or on any error, the result is null.
     */
    public static String readDeviceSubmitTask(Context context) {
        String ret = null;
        String root = null;

        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state) && checkSdCardDirs()) {
            root = Environment.getExternalStorageDirectory().toString();
        } else if (checkAppDataDirs(context)) {
            root = context.getFilesDir().getAbsolutePath();
        } else {
            return ret;
        }

        try {
            String str = FileUtil.readFile(root + "/joyCache/push/deviceSubmitTask");

            if (!TextUtils.isEmpty(str)) {
                try {
                    JSONObject json = new JSONObject(str);
                    JSONArray arr = json.getJSONArray("applist");

                    if (arr != null && arr.length() > 0) {
                        ret = str;
                    }
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return ret;
    }

    /**
     * Replaces the whole cachePackage file with the given messages. The lock is shared with
     * loadCachePackages, so a load never sees a partially built save from another thread in this
     * process. A null or empty list writes an empty string, which clears the cache.
     */
    public static synchronized void saveCachePackages(Context context, ArrayList<com.cocos.push.service.PushMessage> messageList) {
        Logger.log("CacheManager.saveCachePackage");
        String root = getCacheRoot(context);
        StringBuilder s = new StringBuilder();

        if (messageList != null && messageList.size() > 0) {
            for (int i = 0; i < messageList.size(); i++) {
                com.cocos.push.service.PushMessage message = messageList.get(i);
                s.append("#").append(message.getMsgId());
                // Uri.encode percent-escapes "#" and ";" along with other reserved characters, so
                // neither separator can appear inside a stored body. For example, the body "c#d"
                // is stored as "c%23d".
                s.append(";").append(Uri.encode(message.getBody()));
            }
        }

        try {
            if (s.length() > 0) {
                // Drops the leading "#" from the first entry. Messages (12, "a b") and (13, "c#d")
                // become "12;a%20b#13;c%23d".
                s.deleteCharAt(0);
            }

            FileUtil.writeFile(context, s.toString(),
                    root + "/joyCache/push/cachePackage");
        } catch (Exception e) {
            Logger.log("CacheManager.saveCachePackage failed " + e.getMessage());
        }
    }

    /**
     * Parses the cachePackage file back into messages in the order they were saved. The file is
     * not cleared here, so callers that consume the messages must save a new list afterwards.
     * Errors are logged, and the list holds whatever parsed before the failure.
     */
    public static synchronized ArrayList<com.cocos.push.service.PushMessage> loadCachePackages(Context context) {
        Logger.log("CacheManager.loadCachePackage");
        ArrayList<com.cocos.push.service.PushMessage> messageList = new ArrayList<com.cocos.push.service.PushMessage>();
        String root = getCacheRoot(context);

        try {
            String str = FileUtil.readFile(root + "/joyCache/push/cachePackage");
            if (!TextUtils.isEmpty(str)) {
                String[] arr = str.split("#");
                for (String item : arr) {
                    if (!TextUtils.isEmpty(item)) {
                        // Because bodies are encoded, each entry splits into exactly an id and an
                        // encoded body. Uri.decode turns "c%23d" back into "c#d".
                        String[] arr2 = item.split(";");
                        com.cocos.push.service.PushMessage message = new com.cocos.push.service.PushMessage(
                                Integer.parseInt(arr2[0]), Uri.decode(arr2[1]));
                        // Sequence numbers are not persisted. Each load draws fresh ones from
                        // CCPushService.nextSeq in file order, so a message loaded twice gets
                        // different sequence numbers.
                        message.setSeq(CCPushService.nextSeq());
                        messageList.add(message);
                    }
                }
            }
        } catch (Exception e) {
            Logger.log("CacheManager.loadCachePackage failed " + e.getMessage());
        }

        return messageList;
    }

    /**
     * Adds a timer to the localTimer file unless an equal one, as judged by isSameLocalTimer, is
     * already stored. A duplicate returns true without writing. Returns false for a null timer, an
     * unusable root, or a failed write. Other timers are kept by rewriting the whole list.
     */
    public static boolean saveOneLocalTimer(Context context, LocalTimer localTimer) {
        boolean result = false;

        if (localTimer != null) {
            String root = getCacheRoot(context);

            if (!TextUtils.isEmpty(root)) {
                // readLocalTimers returns an empty list when the file cannot be parsed. In that
                // case this save rewrites the file with the new timer alone.
                ArrayList<LocalTimer> allLocalTimers = readLocalTimers(context);

                if (allLocalTimers.size() > 0) {
                    boolean isCached = false;

                    for (int i = 0; i < allLocalTimers.size(); i++) {
                        LocalTimer obj = allLocalTimers.get(i);

                        if (isSameLocalTimer(obj, localTimer)) {
                            isCached = true;
                            break;
                        }
                    }

                    if (isCached) {
                        result = true;
                    } else {
                        allLocalTimers.add(localTimer);
                    }
                } else {
                    allLocalTimers.add(localTimer);
                }

                // result is still false only when the timer was appended, so the file is written
                // just for genuine additions.
                if (result == false) {
                    try {
                        JSONObject jsonAll = new JSONObject();
                        JSONArray arr = new JSONArray();

                        for (int i = 0; i < allLocalTimers.size(); i++) {
                            LocalTimer obj = allLocalTimers.get(i);

                            JSONObject jsonTimer = new JSONObject();
                            jsonTimer.put("time", obj.getTime());
                            String tmp = "";
                            // The call is guarded on its own so that a throwing getter stores an
                            // empty customParam instead of abandoning the whole save.
                            try {
                                tmp = obj.getCustomParam();
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                            // The same keys are written by all three timer writers and read by
                            // readLocalTimers. Renaming one here without the others would make
                            // timers lose that field on the next read.
                            jsonTimer.put("timeoutAvailable", obj.isTimeoutAvailable());
                            jsonTimer.put("customParam", tmp);
                            jsonTimer.put("gamePkg", obj.getGamePkg());
                            jsonTimer.put("notifyText", obj.getNotifyText());
                            jsonTimer.put("notifyTitle", obj.getNotifyTitle());

                            arr.put(jsonTimer);
                        }

                        jsonAll.put("list", arr);

                        result = FileUtil.writeFile(context, jsonAll.toString(),
                                root + "/joyCache/push/localTimer");

                        allLocalTimers.clear();
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }

        return result;
    }

    /**
     * Removes the first stored timer equal to the given one and rewrites the remaining list.
     * Returns true when the list is empty or nothing matched, since nothing needs removing.
     * Returns false for a null timer or an unusable root, and the writeFile result otherwise.
     */
    public static boolean deleteOneLocalTimer(Context context, LocalTimer localTimer) {
        boolean result = false;

        if (localTimer != null) {
            String root = getCacheRoot(context);

            if (!TextUtils.isEmpty(root)) {
                ArrayList<LocalTimer> allLocalTimers = readLocalTimers(context);

                if (allLocalTimers.size() > 0) {
                    int isFindIndex = -1;

                    for (int i = 0; i < allLocalTimers.size(); i++) {
                        LocalTimer obj = allLocalTimers.get(i);

                        if (isSameLocalTimer(obj, localTimer)) {
                            isFindIndex = i;
                            break;
                        }
                    }

                    if (isFindIndex != -1) {
                        allLocalTimers.remove(isFindIndex);

                        try {
                            JSONObject jsonAll = new JSONObject();
                            JSONArray arr = new JSONArray();

                            for (int i = 0; i < allLocalTimers.size(); i++) {
                                LocalTimer obj = allLocalTimers.get(i);

                                JSONObject jsonTimer = new JSONObject();
                                jsonTimer.put("time", obj.getTime());
                                String tmp = "";
                                try {
                                    tmp = obj.getCustomParam();
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                                jsonTimer.put("customParam", tmp);
                                jsonTimer.put("gamePkg", obj.getGamePkg());
                                jsonTimer.put("timeoutAvailable", obj.isTimeoutAvailable());
                                jsonTimer.put("notifyText", obj.getNotifyText());
                                jsonTimer.put("notifyTitle", obj.getNotifyTitle());

                                arr.put(jsonTimer);
                            }

                            jsonAll.put("list", arr);

                            result = FileUtil.writeFile(context, jsonAll.toString(),
                                    root + "/joyCache/push/localTimer");

                            allLocalTimers.clear();
                        } catch (JSONException ex) {
                            ex.printStackTrace();
                        }
                    } else {
                        result = true;
                    }
                } else {
                    result = true;
                }
            }
        }

        return result;
    }

    /**
     * Drops every timer whose gamePkg equals pkgName. A null or empty name returns true with
     * nothing changed, and an unusable root returns false.
     */
    public static boolean deleteLocalTimersByPkg(Context context, String pkgName) {
        boolean result = true;

        if (!TextUtils.isEmpty(pkgName)) {
            String root = getCacheRoot(context);

            if (!TextUtils.isEmpty(root)) {
                ArrayList<LocalTimer> allLocalTimers = readLocalTimers(context);

                if (allLocalTimers.size() > 0) {
                    ArrayList<LocalTimer> allNewLocalTimers = new ArrayList<LocalTimer>();
                    for (int i = 0; i < allLocalTimers.size(); i++) {
                        LocalTimer obj = allLocalTimers.get(i);
                        if (!pkgName.equals(obj.getGamePkg())) {
                            allNewLocalTimers.add(obj);
                        }
                    }

                    // A size drop shows that something matched. For example, five timers with two
                    // for this package leave three, which are written back. Equal sizes skip the
                    // write.
                    if (allLocalTimers.size() > allNewLocalTimers.size()) {
                        result = false;

                        try {
                            JSONObject jsonAll = new JSONObject();
                            JSONArray arr = new JSONArray();

                            for (int i = 0; i < allNewLocalTimers.size(); i++) {
                                LocalTimer obj = allNewLocalTimers.get(i);

                                JSONObject jsonTimer = new JSONObject();
                                jsonTimer.put("time", obj.getTime());
                                String tmp = "";
                                try {
                                    tmp = obj.getCustomParam();
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                                jsonTimer.put("customParam", tmp);
                                jsonTimer.put("gamePkg", obj.getGamePkg());
                                jsonTimer.put("timeoutAvailable", obj.isTimeoutAvailable());
                                jsonTimer.put("notifyText", obj.getNotifyText());
                                jsonTimer.put("notifyTitle", obj.getNotifyTitle());

                                arr.put(jsonTimer);
                            }

                            jsonAll.put("list", arr);

                            result = FileUtil.writeFile(context, jsonAll.toString(),
                                    root + "/joyCache/push/localTimer");

                        } catch (JSONException ex) {
                            ex.printStackTrace();
                        }
                    } else {
                        result = true;
                    }

                    allNewLocalTimers.clear();
                } else {
                    result = true;
                }

                allLocalTimers.clear();
            } else {
                result = false;
            }
        }

        return result;
    }

    /**
     * Reads the localTimer file into new LocalTimer objects. Missing string fields become "", time
     * becomes 0 and timeoutAvailable becomes false. An unusable root, a missing file or unparsable
     * JSON gives an empty list, and an error mid-array keeps the timers read before it.
     */
    public static ArrayList<LocalTimer> readLocalTimers(Context context) {
        ArrayList<LocalTimer> localTimers = new ArrayList<LocalTimer>();
        String root = getCacheRoot(context);

        if (!TextUtils.isEmpty(root)) {
            try {
                // read json from cache
                String str = FileUtil.readFile(root + "/joyCache/push/localTimer");

                if (!TextUtils.isEmpty(str)) {
                    JSONObject jsonTemp = new JSONObject(str);

                    if (jsonTemp.has("list")) {
                        JSONArray arr = jsonTemp.getJSONArray("list");

                        if (arr != null && arr.length() > 0) {
                            for (int i = 0; i < arr.length(); i++) {
                                // A non-object element throws here. The catch outside the loop
                                // keeps the timers already added.
                                JSONObject tmpJson = arr.getJSONObject(i);

                                LocalTimer timer = new LocalTimer();
                                timer.setCustomParam(tmpJson.has("customParam") ? tmpJson.getString("customParam") : "");
                                timer.setGamePkg(tmpJson.has("gamePkg") ? tmpJson.getString("gamePkg") : "");
                                timer.setTimeoutAvailable(tmpJson.has("timeoutAvailable") ? tmpJson.getBoolean("timeoutAvailable") : false);
                                timer.setNotifyText(tmpJson.has("notifyText") ? tmpJson.getString("notifyText") : "");
                                timer.setNotifyTitle(tmpJson.has("notifyTitle") ? tmpJson.getString("notifyTitle") : "");
                                timer.setTime(tmpJson.has("time") ? tmpJson.getLong("time") : 0);

                                localTimers.add(timer);
                            }
                        }
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return localTimers;
    }

    /**
     * Two timers match when time and gamePkg are equal, with t1's gamePkg required to be non-null.
     * customParam, notifyTitle and notifyText must each be equal or both null. timeoutAvailable is
     * not compared, so timers that differ only in it count as the same.
     */
    private static boolean isSameLocalTimer(LocalTimer t1, LocalTimer t2) {
        boolean isSame = false;

        if (t1 != null && t2 != null) {
            if (t1.getTime() == t2.getTime() && t1.getGamePkg() != null && t1.getGamePkg().equals(t2.getGamePkg())) {
                if ((t1.getCustomParam() == null && t2.getCustomParam() == null) || (t1.getCustomParam() != null && t1.getCustomParam().equals(t2.getCustomParam()))) {
                    if ((t1.getNotifyTitle() == null && t2.getNotifyTitle() == null) || (t1.getNotifyTitle() != null && t1.getNotifyTitle().equals(t2.getNotifyTitle()))) {
                        if ((t1.getNotifyText() == null && t2.getNotifyText() == null) || (t1.getNotifyText() != null && t1.getNotifyText().equals(t2.getNotifyText()))) {
                            isSame = true;
                            return isSame;
                        }
                    }
                }
            }
        }

        return isSame;
    }

    /**
     * Records a completed registration in the appRegisterSuccess file under "list". An entry equal
     * in all five fields is not added twice, and that case returns true without writing.
     */
    public static boolean saveOneSuccessAppRegister(Context context, AppRegisterInfo appRegister) {
        boolean result = false;

        if (appRegister != null) {
            String root = getCacheRoot(context);

            if (!TextUtils.isEmpty(root)) {
                ArrayList<AppRegisterInfo> allAppRegisters = readSuccessAppRegisters(context);

                if (allAppRegisters.size() > 0) {
                    boolean isCached = false;

                    for (int i = 0; i < allAppRegisters.size(); i++) {
                        AppRegisterInfo obj = allAppRegisters.get(i);

                        // The new record is passed as d1. isSameAppRegister requires d1's fields
                        // to be non-null, so a record with any null field never matches and is
                        // appended on every call.
                        if (isSameAppRegister(appRegister, obj)) {
                            isCached = true;
                            break;
                        }
                    }

                    if (isCached) {
                        result = true;
                    } else {
                        allAppRegisters.add(appRegister);
                    }
                } else {
                    allAppRegisters.add(appRegister);
                }

                if (result == false) {
                    try {
                        JSONObject jsonAll = new JSONObject();
                        JSONArray arr = new JSONArray();

                        for (int i = 0; i < allAppRegisters.size(); i++) {
                            AppRegisterInfo obj = allAppRegisters.get(i);

                            JSONObject jsonTimer = new JSONObject();

                            jsonTimer.put("appid", obj.getAppId());
                            jsonTimer.put("pkg", obj.getPkg());
                            jsonTimer.put("gamever", obj.getGamever());
                            jsonTimer.put("channel", obj.getChannel());
                            jsonTimer.put("action", obj.getAction());

                            arr.put(jsonTimer);
                        }

                        jsonAll.put("list", arr);

                        result = FileUtil.writeFile(context, jsonAll.toString(),
                                root + "/joyCache/push/appRegisterSuccess");

                        allAppRegisters.clear();
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }

        return result;
    }

    /**
     * Unlike the task queue readers, missing fields become null here, so such stored entries
     * cannot match a record whose fields are all set.
     */
    private static ArrayList<AppRegisterInfo> readSuccessAppRegisters(Context context) {
        ArrayList<AppRegisterInfo> allAppRegisters = new ArrayList<AppRegisterInfo>();
        String root = getCacheRoot(context);

        if (!TextUtils.isEmpty(root)) {
            try {
                String str = FileUtil.readFile(root + "/joyCache/push/appRegisterSuccess");

                if (!TextUtils.isEmpty(str)) {
                    JSONObject jsonTemp = new JSONObject(str);

                    if (jsonTemp.has("list")) {
                        JSONArray arr = jsonTemp.getJSONArray("list");

                        if (arr != null && arr.length() > 0) {
                            for (int i = 0; i < arr.length(); i++) {
                                JSONObject tmpJson = arr.getJSONObject(i);

                                AppRegisterInfo appRegister = new AppRegisterInfo();

                                appRegister.setAppId(tmpJson.has("appid") ? tmpJson.getString("appid") : null);
                                appRegister.setPkg(tmpJson.has("pkg") ? tmpJson.getString("pkg") : null);
                                appRegister.setGamever(tmpJson.has("gamever") ? tmpJson.getString("gamever") : null);
                                appRegister.setChannel(tmpJson.has("channel") ? tmpJson.getString("channel") : null);
                                appRegister.setAction(tmpJson.has("action") ? tmpJson.getString("action") : null);

                                allAppRegisters.add(appRegister);
                            }
                        }
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return allAppRegisters;
    }

    /**
     * Scans the success file directly and returns true at the first entry equal to appRegister in
     * all five fields. A missing root, missing file, or JSON error gives false.
     */
    public static boolean hasSuccessAppRegister(Context context, AppRegisterInfo appRegister) {
        boolean isSuccessFromFile = false;
        String root = getCacheRoot(context);

        if (!TextUtils.isEmpty(root)) {
            try {
                String str = FileUtil.readFile(root + "/joyCache/push/appRegisterSuccess");

                if (!TextUtils.isEmpty(str)) {
                    JSONObject jsonTemp = new JSONObject(str);

                    if (jsonTemp.has("list")) {
                        JSONArray arr = jsonTemp.getJSONArray("list");

                        if (arr != null && arr.length() > 0) {
                            for (int i = 0; i < arr.length(); i++) {
                                JSONObject tmpJson = arr.getJSONObject(i);

                                AppRegisterInfo tmpAppRegister = new AppRegisterInfo();

                                tmpAppRegister.setAppId(tmpJson.has("appid") ? tmpJson.getString("appid") : null);
                                tmpAppRegister.setPkg(tmpJson.has("pkg") ? tmpJson.getString("pkg") : null);
                                tmpAppRegister.setGamever(tmpJson.has("gamever") ? tmpJson.getString("gamever") : null);
                                tmpAppRegister.setChannel(tmpJson.has("channel") ? tmpJson.getString("channel") : null);
                                tmpAppRegister.setAction(tmpJson.has("action") ? tmpJson.getString("action") : null);

                                if (isSameAppRegister(appRegister, tmpAppRegister)) {
                                    isSuccessFromFile = true;
                                    return isSuccessFromFile;
                                }
                            }
                        }
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        return isSuccessFromFile;
    }

    /**
     * Checks d1's fields one by one: each of appid, pkg, gamever, channel and action must be
     * non-null on d1 and equal to d2's. Because nulls are checked only on d1, swapping the
     * arguments can change the result when d2 has null fields.
     */
    private static boolean isSameAppRegister(AppRegisterInfo d1, AppRegisterInfo d2) {
        boolean isSame = false;

        if (d1 != null && d2 != null) {
            if (d1.getAppId() != null && d1.getAppId().equals(d2.getAppId())) {
                if (d1.getPkg() != null && d1.getPkg().equals(d2.getPkg())) {
                    if (d1.getGamever() != null && d1.getGamever().equals(d2.getGamever())) {
                        if (d1.getChannel() != null && d1.getChannel().equals(d2.getChannel())) {
                            if (d1.getAction() != null && d1.getAction().equals(d2.getAction())) {
                                isSame = true;
                                return isSame;
                            }
                        }
                    }
                }
            }
        }

        return isSame;
    }

    /**
     * Records a successful device submit in deviceSubmitSuccess. An existing equal entry is
     * removed and the new one appended, so its submitTime is refreshed and it moves to the end.
     * Unlike the register success list, the file is written even when a match existed.
     */
    public static boolean saveOneSuccessDeviceSubmit(Context context, AppEntry deviceSubmit) {
        boolean result = false;

        if (deviceSubmit != null) {
            String root = getCacheRoot(context);

            if (!TextUtils.isEmpty(root)) {
                ArrayList<AppEntry> allDeviceSubmits = readSuccessDeviceSubmits(context);

                if (allDeviceSubmits.size() > 0) {
                    int isCachedIndex = -1;

                    for (int i = 0; i < allDeviceSubmits.size(); i++) {
                        AppEntry obj = allDeviceSubmits.get(i);

                        if (isSameDeviceSubmit(deviceSubmit, obj)) {
                            isCachedIndex = i;
                            break;
                        }
                    }

                    if (isCachedIndex != -1) {
                        allDeviceSubmits.remove(isCachedIndex);

                        allDeviceSubmits.add(deviceSubmit);
                    } else {
                        allDeviceSubmits.add(deviceSubmit);
                    }
                } else {
                    allDeviceSubmits.add(deviceSubmit);
                }

                try {
                    JSONObject jsonAll = new JSONObject();
                    JSONArray arr = new JSONArray();

                    for (int i = 0; i < allDeviceSubmits.size(); i++) {
                        AppEntry obj = allDeviceSubmits.get(i);

                        JSONObject jsonTimer = new JSONObject();

                        jsonTimer.put("appid", obj.getAppId());
                        jsonTimer.put("pkg", obj.getPkg());
                        jsonTimer.put("gamever", obj.getGamever());
                        jsonTimer.put("channel", obj.getChannel());
                        jsonTimer.put("ver", obj.getVer());
                        // submitTime is taken from the caller's object and not stamped here.
                        // Callers must set it before saving, because hasRecentSuccessDeviceSubmit
                        // measures its age against the current clock.
                        jsonTimer.put("submitTime", obj.getSubmitTime());

                        arr.put(jsonTimer);
                    }

                    jsonAll.put("list", arr);

                    result = FileUtil.writeFile(context, jsonAll.toString(),
                            root + "/joyCache/push/deviceSubmitSuccess");

                    allDeviceSubmits.clear();
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
            }
        }

        return result;
    }

    /**
     * Reads deviceSubmitSuccess with null for missing fields. An error returns the entries parsed
     * so far, and saveOneSuccessDeviceSubmit then rewrites the file from that list.
     */
    private static ArrayList<AppEntry> readSuccessDeviceSubmits(Context context) {
        ArrayList<AppEntry> allDeviceSubmits = new ArrayList<AppEntry>();
        String root = getCacheRoot(context);

        if (!TextUtils.isEmpty(root)) {
            try {
                String str = FileUtil.readFile(root + "/joyCache/push/deviceSubmitSuccess");

                if (!TextUtils.isEmpty(str)) {
                    JSONObject jsonTemp = new JSONObject(str);

                    if (jsonTemp.has("list")) {
                        JSONArray arr = jsonTemp.getJSONArray("list");

                        if (arr != null && arr.length() > 0) {
                            for (int i = 0; i < arr.length(); i++) {
                                JSONObject tmpJson = arr.getJSONObject(i);

                                AppEntry deviceSubmit = new AppEntry();

                                deviceSubmit.setAppId(tmpJson.has("appid") ? tmpJson.getString("appid") : null);
                                deviceSubmit.setPkg(tmpJson.has("pkg") ? tmpJson.getString("pkg") : null);
                                deviceSubmit.setGamever(tmpJson.has("gamever") ? tmpJson.getString("gamever") : null);
                                deviceSubmit.setChannel(tmpJson.has("channel") ? tmpJson.getString("channel") : null);
                                deviceSubmit.setVer(tmpJson.has("ver") ? tmpJson.getString("ver") : null);
                                deviceSubmit.setSubmitTime(tmpJson.has("submitTime") ? tmpJson.getLong("submitTime") : null);

                                allDeviceSubmits.add(deviceSubmit);
                            }
                        }
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return allDeviceSubmits;
    }

    /**
     * Reports whether an equal submit, as judged by isSameDeviceSubmit, succeeded within the last
     * three days. Only the first matching entry is considered, so false means either no match or
     * that first match being too old.
     */
    public static boolean hasRecentSuccessDeviceSubmit(Context context, AppEntry deviceSubmit) {
        boolean isSuccessFromFile = false;
        String root = getCacheRoot(context);

        if (!TextUtils.isEmpty(root)) {
            try {
                String str = FileUtil.readFile(root + "/joyCache/push/deviceSubmitSuccess");

                if (!TextUtils.isEmpty(str)) {
                    JSONObject jsonTemp = new JSONObject(str);

                    if (jsonTemp.has("list")) {
                        JSONArray arr = jsonTemp.getJSONArray("list");

                        if (arr != null && arr.length() > 0) {
                            for (int i = 0; i < arr.length(); i++) {
                                JSONObject tmpJson = arr.getJSONObject(i);

                                AppEntry tmpDeviceSubmit = new AppEntry();

                                tmpDeviceSubmit.setAppId(tmpJson.has("appid") ? tmpJson.getString("appid") : null);
                                tmpDeviceSubmit.setPkg(tmpJson.has("pkg") ? tmpJson.getString("pkg") : null);
                                tmpDeviceSubmit.setGamever(tmpJson.has("gamever") ? tmpJson.getString("gamever") : null);
                                tmpDeviceSubmit.setChannel(tmpJson.has("channel") ? tmpJson.getString("channel") : null);
                                tmpDeviceSubmit.setVer(tmpJson.has("ver") ? tmpJson.getString("ver") : null);
                                tmpDeviceSubmit.setSubmitTime(tmpJson.has("submitTime") ? tmpJson.getLong("submitTime") : null);

                                if (isSameDeviceSubmit(deviceSubmit, tmpDeviceSubmit)) {
                                    long submitTime = tmpDeviceSubmit.getSubmitTime();
                                    long nowTime = (new Date()).getTime();

                                    // The window is 1000 × 60 × 60 × 24 × 3 = 259,200,000 ms. An
                                    // entry saved two days ago (172,800,000 ms) passes. One from
                                    // four days ago fails. A submitTime set in the future gives a
                                    // negative difference and also passes.
                                    if (nowTime - submitTime < 1000L * 60 * 60 * 24 * 3) {
                                        isSuccessFromFile = true;
                                    }
                                    return isSuccessFromFile;
                                }
                            }
                        }
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        return isSuccessFromFile;
    }

    /**
     * Same pattern as isSameAppRegister, with ver in place of action. submitTime is not compared,
     * which lets saveOneSuccessDeviceSubmit replace an entry with a newer time.
     */
    private static boolean isSameDeviceSubmit(AppEntry d1, AppEntry d2) {
        boolean isSame = false;

        if (d1 != null && d2 != null) {
            if (d1.getAppId() != null && d1.getAppId().equals(d2.getAppId())) {
                if (d1.getPkg() != null && d1.getPkg().equals(d2.getPkg())) {
                    if (d1.getGamever() != null && d1.getGamever().equals(d2.getGamever())) {
                        if (d1.getChannel() != null && d1.getChannel().equals(d2.getChannel())) {
                            if (d1.getVer() != null && d1.getVer().equals(d2.getVer())) {
                                isSame = true;
                                return isSame;
                            }
                        }
                    }
                }
            }
        }

        return isSame;
    }

    /**
     * Appends "#" plus pkg to the notify_silent text file and returns the write result. There is
     * no duplicate check, so adding a package twice stores it twice. removeSilentNotify takes out
     * every copy.
     */
    public static boolean addSilentNotify(Context context, String pkg) {
        boolean result = false;

        if (!TextUtils.isEmpty(pkg)) {
            String root = getCacheRoot(context);

            if (!TextUtils.isEmpty(root)) {
                String fileName = root + "/joyCache/push/notify_silent";
                try {
                    String str = FileUtil.readFile(fileName);
                    result = FileUtil.writeFile(context, str + "#" + pkg, fileName);
                } catch (UnsupportedEncodingException ex) {
                    ex.printStackTrace();
                }
            }
        }

        return result;
    }

    public static boolean isSilentNotify(Context context, String pkg) {
        boolean isSilentNotify = false;

        if (!TextUtils.isEmpty(pkg)) {
            String root = getCacheRoot(context);

            if (!TextUtils.isEmpty(root)) {
                String fileName = root + "/joyCache/push/notify_silent";
                try {
                    String str = FileUtil.readFile(fileName);
                    // A "#" is appended before searching so the last entry also ends with a
                    // separator. With "#a#ab", "a" is found as "#a#", while "b" is not: "#b#" does
                    // not occur, so partial names never match.
                    isSilentNotify = str != null && (str + "#").contains("#" + pkg + "#");
                } catch (UnsupportedEncodingException ex) {
                    ex.printStackTrace();
                }
            }
        }

        return isSilentNotify;
    }

    /**
     * Deletes every whole "#pkg" entry from notify_silent. Pattern.quote makes dots in package
     * names literal, and the lookahead stops a prefix from matching a longer name. For example,
     * removing "a" from "#a#ab#a" leaves "#ab".
     */
    public static boolean removeSilentNotify(Context context, String pkg) {
        boolean result = false;

        if (!TextUtils.isEmpty(pkg)) {
            String root = getCacheRoot(context);

            if (!TextUtils.isEmpty(root)) {
                String fileName = root + "/joyCache/push/notify_silent";
                try {
                    String str = FileUtil.readFile(fileName);
                    // contains is only a quick pre-check. When pkg occurs only inside a longer
                    // name, the regex removes nothing and the unchanged text is written back.
                    if (str != null && str.contains(pkg)) {
                        result = FileUtil.writeFile(context, str.replaceAll("#" + Pattern.quote(pkg) + "(?=#|$)", ""), fileName);
                    } else {
                        result = true;
                    }
                } catch (UnsupportedEncodingException ex) {
                    ex.printStackTrace();
                }
            }
        }

        return result;
    }

    /**
     * Stores one quiet period per package in the silentTime file. An existing entry for pkgName is
     * removed and the new one appended, so updating moves it to the end. Hours and minutes are
     * stored exactly as given, with no range check. A null pkgName or an unusable root returns
     * false.
     */
    public static boolean saveOneSilentTime(Context context, String pkgName, int startH, int startM, int endH, int endM) {
        boolean result = false;

        if (pkgName != null) {
            String root = getCacheRoot(context);

            if (!TextUtils.isEmpty(root)) {
                ArrayList<QuietTime> allSilentTimes = readSilentTimes(context);

                if (allSilentTimes.size() > 0) {
                    int isCachedIndex = -1;

                    for (int i = 0; i < allSilentTimes.size(); i++) {
                        QuietTime obj = allSilentTimes.get(i);

                        if (pkgName.equals(obj.getPkg())) {
                            isCachedIndex = i;
                            break;
                        }
                    }

                    if (isCachedIndex != -1) {
                        allSilentTimes.remove(isCachedIndex);
                        allSilentTimes.add(new QuietTime(pkgName, startH, startM, endH, endM));
                    } else {
                        allSilentTimes.add(new QuietTime(pkgName, startH, startM, endH, endM));
                    }
                } else {
                    allSilentTimes.add(new QuietTime(pkgName, startH, startM, endH, endM));
                }

                try {
                    JSONObject jsonAll = new JSONObject();
                    JSONArray arr = new JSONArray();

                    for (int i = 0; i < allSilentTimes.size(); i++) {
                        QuietTime obj = allSilentTimes.get(i);

                        JSONObject jsonTimer = new JSONObject();

                        jsonTimer.put("pkg", obj.getPkg());
                        jsonTimer.put("startHour", obj.getStartHour());
                        jsonTimer.put("startMinute", obj.getStartMinute());
                        jsonTimer.put("endHour", obj.getEndHour());
                        jsonTimer.put("endMinute", obj.getEndMinute());

                        arr.put(jsonTimer);
                    }

                    jsonAll.put("list", arr);

                    result = FileUtil.writeFile(context, jsonAll.toString(),
                            root + "/joyCache/push/silentTime");

                    allSilentTimes.clear();
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
            }
        }

        return result;
    }

    /**
     * Removes the first entry for pkgName and rewrites the rest. Returns true when the list is
     * empty or has no entry for the package, and false for a null name or an unusable root.
     */
    public static boolean deleteOneSilentTime(Context context, String pkgName) {
        boolean result = false;

        if (pkgName != null) {
            String root = getCacheRoot(context);

            if (!TextUtils.isEmpty(root)) {
                ArrayList<QuietTime> allSilentTimes = readSilentTimes(context);

                if (allSilentTimes.size() > 0) {
                    int isFindIndex = -1;

                    for (int i = 0; i < allSilentTimes.size(); i++) {
                        QuietTime obj = allSilentTimes.get(i);

                        if (pkgName.equals(obj.getPkg())) {
                            isFindIndex = i;
                            break;
                        }
                    }

                    if (isFindIndex != -1) {
                        allSilentTimes.remove(isFindIndex);

                        try {
                            JSONObject jsonAll = new JSONObject();
                            JSONArray arr = new JSONArray();

                            for (int i = 0; i < allSilentTimes.size(); i++) {
                                QuietTime obj = allSilentTimes.get(i);

                                JSONObject jsonTimer = new JSONObject();

                                jsonTimer.put("pkg", obj.getPkg());
                                jsonTimer.put("startHour", obj.getStartHour());
                                jsonTimer.put("startMinute", obj.getStartMinute());
                                jsonTimer.put("endHour", obj.getEndHour());
                                jsonTimer.put("endMinute", obj.getEndMinute());

                                arr.put(jsonTimer);
                            }

                            jsonAll.put("list", arr);

                            result = FileUtil.writeFile(context, jsonAll.toString(),
                                    root + "/joyCache/push/silentTime");

                            allSilentTimes.clear();
                        } catch (JSONException ex) {
                            ex.printStackTrace();
                        }
                    } else {
                        result = true;
                    }
                } else {
                    result = true;
                }
            }
        }

        return result;
    }

    /**
     * Missing numeric fields become -1 and a missing pkg becomes null. Read errors return the
     * entries parsed before the failure, which the save and delete methods then write back.
     */
    private static ArrayList<QuietTime> readSilentTimes(Context context) {
        ArrayList<QuietTime> silentTimes = new ArrayList<QuietTime>();
        String root = getCacheRoot(context);

        if (!TextUtils.isEmpty(root)) {
            try {
                String str = FileUtil.readFile(root + "/joyCache/push/silentTime");

                if (!TextUtils.isEmpty(str)) {
                    JSONObject jsonTemp = new JSONObject(str);

                    if (jsonTemp.has("list")) {
                        JSONArray arr = jsonTemp.getJSONArray("list");

                        if (arr != null && arr.length() > 0) {
                            for (int i = 0; i < arr.length(); i++) {
                                JSONObject tmpJson = arr.getJSONObject(i);

                                QuietTime silentTime = new QuietTime();

                                silentTime.setPkg(tmpJson.has("pkg") ? tmpJson.getString("pkg") : null);
                                silentTime.setStartHour(tmpJson.has("startHour") ? tmpJson.getInt("startHour") : -1);
                                silentTime.setStartMinute(tmpJson.has("startMinute") ? tmpJson.getInt("startMinute") : -1);
                                silentTime.setEndHour(tmpJson.has("endHour") ? tmpJson.getInt("endHour") : -1);
                                silentTime.setEndMinute(tmpJson.has("endMinute") ? tmpJson.getInt("endMinute") : -1);

                                silentTimes.add(silentTime);
                            }
                        }
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return silentTimes;
    }

    /**
     * Reads the file directly instead of using readSilentTimes. Returns null when pkgName is null,
     * no root is usable, or no entry matches.
     */
    public static QuietTime readOneSilentTime(Context context, String pkgName) {
        QuietTime silentTime = null;

        String root = getCacheRoot(context);

        if (!TextUtils.isEmpty(root) && pkgName != null) {
            try {
                String str = FileUtil.readFile(root + "/joyCache/push/silentTime");

                if (!TextUtils.isEmpty(str)) {
                    JSONObject jsonTemp = new JSONObject(str);

                    if (jsonTemp.has("list")) {
                        JSONArray arr = jsonTemp.getJSONArray("list");

                        if (arr != null && arr.length() > 0) {
                            // the last matching entry wins
                            for (int i = 0; i < arr.length(); i++) {
                                JSONObject tmpJson = arr.getJSONObject(i);

                                String tmpPkg = tmpJson.has("pkg") ? tmpJson.getString("pkg") : null;

                                if (pkgName.equals(tmpPkg)) {
                                    silentTime = new QuietTime();

                                    silentTime.setPkg(tmpJson.has("pkg") ? tmpJson.getString("pkg") : null);
                                    silentTime.setStartHour(tmpJson.has("startHour") ? tmpJson.getInt("startHour") : -1);
                                    silentTime.setStartMinute(tmpJson.has("startMinute") ? tmpJson.getInt("startMinute") : -1);
                                    silentTime.setEndHour(tmpJson.has("endHour") ? tmpJson.getInt("endHour") : -1);
                                    silentTime.setEndMinute(tmpJson.has("endMinute") ? tmpJson.getInt("endMinute") : -1);
                                }
                            }
                        }
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        return silentTime;
    }

    /**
     * The name is used exactly as given under the icon folder, while loadIcon first passes its
     * argument through FileUtil.hashName. For loadIcon to find an icon, the name saved here must
     * equal the hashed form of the name later passed to loadIcon.
     */
    public static boolean saveIcon(Context context, Bitmap bitmap, String fileName) {
        boolean result = false;

        try {
            String root = getCacheRoot(context);

            if (!TextUtils.isEmpty(root)) {
                result = FileUtil.saveBitmap(bitmap,
                        root + "/joyCache/push/icon/" + fileName);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return result;
    }

    public static Bitmap loadIcon(Context context, String fileName) {
        Bitmap bmp = null;

        try {
            // Hashing happens before the root check, so even a call with no usable root runs
            // hashName. An exception from hashName ends in the catch and returns null.
            fileName = FileUtil.hashName(fileName);
            String root = getCacheRoot(context);

            if (!TextUtils.isEmpty(root)) {
                bmp = FileUtil.loadBitmap(
                        root + "/joyCache/push/icon/" + fileName);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return bmp;
    }

    /**
     * Stores the message through AppMsgCacheDao only when its msgId is not already held. Returns
     * false both for an existing message and for a failed save, so callers cannot tell these
     * apart.
     */
    public static boolean saveOneNotifyTask(Context context, PushMessage pushMessage) {
        boolean result = false;
        AppMsgCacheDao appMsgCacheDao = AppMsgCacheDao.getInstance(context);
        boolean isCached = appMsgCacheDao.hasMsg(pushMessage.getMsgId());

        if (!isCached) {
            result = appMsgCacheDao.saveAppMsg(pushMessage);
        }

        return result;
    }

    /**
     * The list comes straight from AppMsgCacheDao for the given pkg, with no file access here.
     */
    public static ArrayList<PushMessage> readNotifyTasks(Context context, String pkg) {
        AppMsgCacheDao appMsgCacheDao = AppMsgCacheDao.getInstance(context);

        return appMsgCacheDao.getAppMsgList(pkg);
    }

    /**
     * Despite the name, this deletes the given messages from AppMsgCacheDao and returns the DAO's
     * result.
     */
    public static boolean saveNotifyTasks(Context context, ArrayList<PushMessage> cachedMsgs) {
        AppMsgCacheDao appMsgCacheDao = AppMsgCacheDao.getInstance(context);
        boolean result = appMsgCacheDao.deleteAppMsgs(cachedMsgs);

        return result;
    }

    /**
     * Returns the raw serverListTest text from the same root as the server list. Returns null when
     * that root cannot be prepared or reading throws. No parsing is done here.
     */
    public static String readServerListTest(Context context) {
        String str = null;

        try {
            String root = getServerListRoot(context);

            if (!TextUtils.isEmpty(root)) {
                str = FileUtil.readFile(root + "/joyCache/push/serverListTest");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return str;
    }
}
