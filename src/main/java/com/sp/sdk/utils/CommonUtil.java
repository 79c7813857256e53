/*
 * Static helpers for an SDK's login flow: package and app info lookups, screen and unit
 * conversion, URL query building and parsing, input format checks that show a toast on failure,
 * and a greenDAO store of login accounts. Every account helper reads the static DaoSession, so
 * initDaoSession must run once before any of them; until then the session is null and they fail. A
 * save first finds an existing record by user name with getLoginAccount, then writes it with
 * insertOrReplaceInTx and a fresh TimesTamp. Every query sorts on TimesTamp, newest first. Status
 * 1 marks a normal account and deleteLoginAccount writes 0; several queries also compare Status
 * against a game id.
 */
package com.sp.sdk.utils;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.sp.sdk.core.MasterAPI;
import com.sp.sdk.entity.Account;
import com.sp.sdk.entity.AccountDao;
import com.sp.sdk.entity.DaoMaster;
import com.sp.sdk.entity.DaoSession;
import com.sp.sdk.http.OkHttpParams;

import org.greenrobot.greendao.query.QueryBuilder;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.NetworkInterface;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 常用的工具类
 */
public class CommonUtil {
    /**
     * 数据库名称
     */
    public static String DB_NAME = "sp_sdk_database";

    /**
     * Set only in the catch branch of getDaoMaster and reused after that, so every later fallback
     * shares one helper for the "sp_sdk_database" file, which has no ".db" suffix.
     */
    private static DaoMaster.DevOpenHelper devOpenHelper;

    /**
     * Created once by initDaoSession and never replaced; null until that first call.
     */
    private static DaoSession daoSession;

    /**
     * 获取apk文件的包名
     * @param context
     * @param apkPath
     * @return
     */
    public static String getApkPackageName(Context context, String apkPath) {
        PackageManager pm = context.getPackageManager();
        // Reads the archive file without installing it; an unreadable file or one that is not an
        // APK gives a null PackageInfo and so a null result.
        PackageInfo packageInfo = pm.getPackageArchiveInfo(apkPath,
                PackageManager.GET_ACTIVITIES);
        if (packageInfo != null) {
            return packageInfo.applicationInfo.packageName;
        } else {
            return null;
        }
    }

    /**
     * 获取当前应用app 图标
     * 
     * @param context
     * @return drawable
     */
    public static Drawable getAppIcon(Context context) {
        // Stays null when the lookup of the app's own package fails.
        Drawable drawable = null;
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            drawable = pi.applicationInfo.loadIcon(pm);
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }
        return drawable;
    }

    /**
     * 获得应用图标保存路径
     * 
     * @param context
     * @return
     */
    public static String getAppIconSavePath(Context context) {
        String iconPath = null;
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
            // A resource id of 0 means the manifest declares no icon, so nothing is written and
            // null is returned.
            int resid = info.applicationInfo.icon;
            if (resid != 0) {
                String appName = getAppName(context);
                // BitmapUtil writes the icon using the app label as the name; a null File from it
                // leaves iconPath null.
                File iconFile = BitmapUtil.bitmapToFile(context, resid, appName);
                if (iconFile != null) {
                    iconPath = iconFile.getAbsolutePath();
                }
            }
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }
        return iconPath;
    }

    /**
     * 获取应用名称
     * 
     * @return
     */
    public static String getAppName(Context context) {
        String applicationName = null;
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo appli = pm.getPackageInfo(context.getPackageName(),
                    0).applicationInfo;
            // Any NameNotFoundException leaves null, and the save methods store that null as the
            // game name.
            applicationName = appli.loadLabel(pm).toString();
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }
        return applicationName;
    }

    /**
     * 获取assets中的属性文件值 assets 名字key对应value
     * @param context
     * @return
     */
    public static Map<String, String> getAssetPropConfig(final Context context,
            final String fileName) {
        Map<String, String> map = null;
        try {
            Properties properties = new Properties();
            BufferedReader reader = new BufferedReader(new InputStreamReader(context
                    .getAssets().open(fileName)));
            // Properties parses comments, escapes and key=value or key:value lines; the
            // InputStreamReader decodes with the platform default charset.
            properties.load(reader);
            reader.close();
            map = new HashMap<String, String>();
            Iterator<Entry<Object, Object>> it = properties.entrySet()
                    .iterator();
            while (it.hasNext()) {
                Entry<Object, Object> entry = it.next();
                // Trimming removes trailing spaces that Properties keeps in values. Properties
                // keys are already unique, so containsKey only matters when trimming makes two
                // keys equal, and then the first one in the table's iteration order wins.
                String keyString = entry.getKey().toString().trim();
                String valueString = entry.getValue().toString().trim();
                if (!map.containsKey(keyString)) {
                    map.put(keyString, valueString);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, including a missing asset, returns null rather than an empty map, so
            // callers must check for null.
            map = null;
        }
        return map;
    }

    /**
     * @Description: 获得DaoMaster
     * @return DaoMaster
     */
    public static DaoMaster getDaoMaster(Context context) {
        DaoMaster daoMaster;
        try {
            // The wrapper sends greenDAO's database opening through the getDatabasePath override
            // below, so the helper opens the file chosen there.
            ContextWrapper contextWrapper = new ContextWrapper(context) {
                @Override
                public File getDatabasePath(String name) {
                    File result = null;
                    // When external storage is not mounted this returns null; opening a null File
                    // then throws, which sends getDaoMaster into its catch branch.
                    if (Environment.MEDIA_MOUNTED.equals(Environment
                            .getExternalStorageState())) {
                        // rootPath is the parent of the default database path, so extraPath names
                        // the same place as the default; this branch only makes sure the folder
                        // and an empty file exist beforehand.
                        String rootPath = super.getDatabasePath(name).getParent();
                        String extraPath = rootPath + "/" + name;
                        File folder = new File(rootPath);
                        if (!folder.exists()) {
                            folder.mkdirs();
                        }
                        File database = new File(extraPath);
                        boolean isSucceed = false;
                        if (!database.exists()) {
                            try {
                                isSucceed = database.createNewFile();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        } else {
                            isSucceed = true;
                        }
                        // If the empty file could not be created, the default path is used anyway.
                        result = isSucceed ? database : super.getDatabasePath(name);
                    }
                    return result;
                }

                @Override
                public SQLiteDatabase openOrCreateDatabase(String name,
                        int mode,
                        SQLiteDatabase.CursorFactory factory) {
                    // mode and factory are ignored; the database is opened straight from the
                    // resolved file.
                    File file_path = getDatabasePath(name);
                    return SQLiteDatabase
                            .openOrCreateDatabase(file_path, null);
                }

                @Override
                public SQLiteDatabase openOrCreateDatabase(
                        String name,
                        int mode,
                        SQLiteDatabase.CursorFactory factory,
                        DatabaseErrorHandler errorHandler) {
                    // Same as the three-argument overload; errorHandler is also ignored, so
                    // SQLite's default corruption handling applies.
                    File file_path = getDatabasePath(name);
                    return SQLiteDatabase
                            .openOrCreateDatabase(file_path, null);
                }
            };
            // greenDAO's DevOpenHelper drops and recreates all tables when the schema version
            // rises, so stored accounts do not survive a schema upgrade.
            DaoMaster.OpenHelper helper = new DaoMaster.DevOpenHelper(
                    contextWrapper, DB_NAME + ".db", null);
            // getWritableDb opens or creates the file at this point, so any open error surfaces
            // here and reaches the catch.
            daoMaster = new DaoMaster(helper.getWritableDb());

        } catch (Exception e) {
            e.printStackTrace();
            if (devOpenHelper == null) {
                // The fallback uses the plain context and DB_NAME without ".db". That is a
                // different file from the primary path, so accounts saved through one are not seen
                // through the other.
                devOpenHelper = new DaoMaster.DevOpenHelper(context, DB_NAME);
            }
            daoMaster = new DaoMaster(devOpenHelper.getWritableDb());
        }
        return daoMaster;
    }

    /**
     * @Description: 获得DaoSession
     * @return DaoSession
     */
    public static DaoSession getDaoSession() {
        // Returns null until initDaoSession has run, and every account query dereferences this
        // result.
        return daoSession;
    }

    /**
     * 将dip换算成px值
     * 
     * @param context
     * @param dipValue
     * @return
     */
    public static int getDip(Context context, float dipValue) {
        Resources r = context.getResources();
        // applyDimension multiplies by the density and the cast truncates: 10 dip at density 2.75
        // gives 27.5, which returns 27, where dip2px would round to 28.
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dipValue, r.getDisplayMetrics());
        return (int) px;
    }

    /**
     * 获取下载链接的域名
     * @param downUrl
     * @return
     */
    public static String getDomainForUrl(String downUrl) {
        String regex = "(?<=http://|\\.)[^.]*?\\.(com|cn|net|org|biz|info|cc|tv)";
        String downloadDomain = null;
        if (downUrl != null) {
            Pattern p = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
            Matcher m = p.matcher(downUrl);
            while (m.find()) {
                downloadDomain = m.group();
            }
        }
        return downloadDomain;
    }

    /**
     * 获取URL中的主机名, 解析失败时返回原字符串
     * @param url
     * @return
     */
    public static String getHost(String url) {
        try {
            url = new URL(url).getHost();
        } catch (MalformedURLException e) {
        }
        return url;
    }

    /**
     * @Description: 获取状态为正常的账号
     * @return List<Account>
     */
    public static List<Account> getNotDeleteAccounts() {
        final DaoSession daoSession = getDaoSession();
        // Keeps only status 1 rows, newest TimesTamp first.
        QueryBuilder<Account> accountQueryBuilder = daoSession
                .getAccountDao()
                .queryBuilder()
                .where(AccountDao.Properties.Status.in(new Object[] { 1 }))
                .orderDesc(AccountDao.Properties.TimesTamp);
        List<Account> list = accountQueryBuilder.build().list();
        return list;
    }

    public static File createDir(String dir) {
        File file = null;
        // Null when external storage is not mounted. The result of mkdirs is not checked, so the
        // returned File may not exist.
        File sdCardDir = getSDCardDir();
        if (sdCardDir != null) {
            file = new File(sdCardDir, dir);
            if (!file.exists()) {
                file.mkdirs();
            }
        }
        return file;
    }

    public static File createFile(String dir) {
        File file = null;
        File sdCardDir = getSDCardDir();
        if (sdCardDir != null) {
            // Every file goes in an "SPSDK" folder under the storage root. An empty file is
            // created when it is missing, so reading a new name gives an empty string rather than
            // null.
            File dirFile = new File(sdCardDir, "SPSDK");
            if (!dirFile.exists()) {
                dirFile.mkdirs();
            }
            file = new File(dirFile, dir);
            if (!file.exists()) {
                try {
                    file.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return file;
    }

    private static String getFileContent(String name) {
        String result = null;
        BufferedInputStream in = null;
        ByteArrayOutputStream outStream = null;
        // Goes through createFile, so reading also creates the folder and the file.
        File file = createFile(name);
        if (file != null) {
            try {
                in = new BufferedInputStream(new FileInputStream(file));
                outStream = new ByteArrayOutputStream(1024);
                byte[] temp = new byte[1024];
                int size = -1;
                while ((size = in.read(temp)) != -1) {
                    outStream.write(temp, 0, size);
                }
                // Decodes with the platform default charset; result stays null if the read throws
                // or storage is not mounted.
                result= outStream.toString();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    if (in != null) {
                        in.close();
                    }
                    if (outStream != null) {
                        outStream.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return result;
        }
        return result;
    }

    private static void writeFileContent(String fileContent, String name) {
        BufferedOutputStream out = null;
        ByteArrayInputStream inStream = null;
        File file = createFile(name);
        if (file != null) {
            try {
                // getBytes uses the platform default charset, the same one getFileContent decodes
                // with.
                inStream = new ByteArrayInputStream(fileContent.getBytes());
                // FileOutputStream opened without append truncates, so the file's old content is
                // fully replaced.
                out = new BufferedOutputStream(new FileOutputStream(file), 1024);
                byte[] temp = new byte[1024];
                int size = -1;
                while ((size = inStream.read(temp)) != -1) {
                    out.write(temp, 0, size);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    if (inStream != null) {
                        inStream.close();
                    }
                    if (out != null) {
                        // Closing the buffered stream flushes what it still holds; content shorter
                        // than 1024 bytes reaches the file only at this point.
                        out.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return;
        }
    }

    public static File getSDCardDir() {
        File file = null;
        if (isMountSdCard()) {
            file = Environment.getExternalStorageDirectory();
        }
        return file;
    }

    /**
     * 用户名称获取登录账号记录
     * @param loginAccountName
     * @return
     */
    public static Account getLoginAccount(String loginAccountName) {
        Account account = null;
        // A null or empty name returns null without touching the database.
        if (!TextUtils.isEmpty(loginAccountName)) {
            final DaoSession daoSession = getDaoSession();
            QueryBuilder<Account> loginUserInfoQueryBuilder = daoSession
                    .getAccountDao()
                    .queryBuilder()
                    .where(AccountDao.Properties.UserName
                            .eq(loginAccountName))
                    .orderDesc(AccountDao.Properties.TimesTamp);
            // Several rows can share a user name; the newest by TimesTamp is the one returned and
            // updated by the save methods.
            List<Account> loginUserInfos = loginUserInfoQueryBuilder.build()
                    .list();
            if (loginUserInfos.size() > 0) {
                account = loginUserInfos.get(0);
            }
        }
        return account;
    }

    /**
     * 获取用户最后一次登录帐号
     * @return
     */
    public static Account getLastLoginAccount() {
        Account account = null;
        final DaoSession daoSession = getDaoSession();
        // Same query as getNotDeleteAccounts, keeping only its first row; null when no account has
        // status 1.
        QueryBuilder<Account> loginUserInfoQueryBuilder = daoSession
                .getAccountDao()
                .queryBuilder()
                .where(AccountDao.Properties.Status
                        .in(new Object[] { 1 }))
                .orderDesc(AccountDao.Properties.TimesTamp);
        List<Account> loginUserInfos = loginUserInfoQueryBuilder.build()
                .list();
        if (loginUserInfos.size() > 0) {
            account = loginUserInfos.get(0);
        }
        return account;
    }

    /**
     * @param context
     * @return
     * @Description: 获取MainifestMetaData中自定义值
     */
    public static String getMetaValue(Context context) {
        if (context == null) {
            return null;
        }
        String metaValue = null;
        ApplicationInfo appInfo;
        try {
            appInfo = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);

            Bundle bundle = appInfo == null ? null : appInfo.metaData;
            if (bundle != null) {
                // Bundle.getString returns null when the meta-data value was parsed as another
                // type, such as a purely numeric value. A missing package is swallowed and also
                // gives null.
                metaValue = bundle.getString("login_check_key");
            }
        } catch (NameNotFoundException e) {
        }
        return metaValue;
    }

    /**
     * 获得mobile IMIE号
     * @return
     */
    public static String getMobileIMIE(Context context) {
        return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE))
                .getDeviceId();
    }

    /**
     * 获取mobile ip
     * @return
     */
    public static String getMobileIp() {
        try {
            // Returns the first non-loopback IPv4 address in the order the interfaces are listed,
            // skipping IPv6. Null when none is found or the enumeration throws.
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en
                    .hasMoreElements();) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf
                        .getInetAddresses(); enumIpAddr.hasMoreElements();) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()
                            && inetAddress instanceof Inet4Address) {
                        return inetAddress.getHostAddress().toString();
                    }
                }
            }
        } catch (Exception ex) {
        }
        return null;
    }

    public static String getNotCompletePhoneNumber(String phoneNumber) {
        if (isPhoneNumber(phoneNumber)) {
            String mask = "****";
            // For "13812345678" the first three digits "138" and the tail from index 7, "5678",
            // frame the mask, giving "138****5678". Any input that fails isPhoneNumber becomes an
            // empty string.
            String three = phoneNumber.substring(0, 3);
            String last = phoneNumber.substring(7);
            String result = three.concat(mask).concat(last);
            return result;
        } else {
            return "";
        }
    }

    /**
     * 获取屏幕方向
     * @param context
     * @return int
     */
    public static int getScreenDirection(Context context) {
        // Returns a Configuration constant such as ORIENTATION_PORTRAIT or ORIENTATION_LANDSCAPE;
        // getScreenOriatation returns the same value.
        return context.getResources().getConfiguration().orientation;
    }

    /**
     * 获取屏幕高度 单位dp
     * @param context
     * @return dp
     */
    public static int getScreenHeight(Context context) {
        // Converts the pixel height through px2dip, so 1920 px at density 3.0 gives 640 dp.
        return px2dip(context, getHeightMetrics(context));
    }

    /**
     * 获得手机屏幕宽度：
     * @param context
     * @return int 单位dp
     */
    public static int getScreenWidth(Context context) {
        return px2dip(context, getWidthMetrics(context));
    }

    /**
     * 获取屏幕像素
     * @param context
     * @return
     */
    private static DisplayMetrics getScreenMetrics(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        // Fills the default display's metrics at call time, so width and height follow the current
        // rotation.
        wm.getDefaultDisplay().getMetrics(dm);
        return dm;
    }

    /**
     * 获取某屏幕方向
     * @param context
     * @return
     */
    public static int getScreenOriatation(Context context) {
        return context.getResources().getConfiguration().orientation;
    }

    /**
     * 获得URL中的的请求参数
     * @param url
     * @return
     */
    public static Map<String, String> getURLRequest(String url) {
        Map<String, String> mapRequest = new HashMap<String, String>();
        String[] arrSplit = null;
        // TruncateUrlPage returns the text between the first and second "?", or null when there is
        // none, which leaves the map empty.
        String strUrlParam = TruncateUrlPage(url);
        if (strUrlParam != null) {
            arrSplit = strUrlParam.split("[&]");
            for (String strSplit : arrSplit) {
                String[] arrSplitEqual = null;
                // "k=a=b" splits into three parts and only "a" is kept as the value; "=v" stores v
                // under an empty key.
                arrSplitEqual = strSplit.split("[=]");
                if (arrSplitEqual.length > 1) {
                    mapRequest.put(arrSplitEqual[0], arrSplitEqual[1]);
                } else {
                    // A bare flag like "y" maps to an empty string, while the empty segments that
                    // "&&" produces are skipped.
                    if (!"".equals(arrSplitEqual[0])) {
                        mapRequest.put(arrSplitEqual[0], "");
                    }
                }
            }
        }
        return mapRequest;
    }

    /**
     * get请求传参方式
     * @param url
     * @param params
     * @return
     */
    public static String getUrlWithParams(String url, OkHttpParams params) {
        // params must be non-null; its map is appended by the Map overload's builder.
        Map<String, String> urlParams = params.getParams();
        return url + buildGetReqParams(urlParams).toString();
    }

    /**
     * get请求传参方式
     * @param url
     * @param params
     * @return
     */
    public static String getUrlWithParams(String url, Map<String, String> params) {
        // An empty or null map adds nothing, so the url is returned as given.
        return url + buildGetReqParams(params).toString();
    }

    /**
     * 获取屏幕宽度的像素
     * @param context
     * @return
     */
    public static int getWidthMetrics(Context context) {
        DisplayMetrics dm = getScreenMetrics(context);
        return dm.widthPixels;
    }

    /**
     * 获取屏幕高度的像素
     * @param context
     * @return
     */
    public static int getHeightMetrics(Context context) {
        DisplayMetrics dm = getScreenMetrics(context);
        return dm.heightPixels;
    }

    /**
     * @Description: 初始化DaoSession
     * @return void
     */
    public static void initDaoSession(Context context) {
        // getDaoMaster opens the database on every call, but only the first session is kept; later
        // calls never replace it.
        DaoMaster daoMaster = getDaoMaster(context);
        if (daoSession == null) {
            daoSession = daoMaster.newSession();
        }
    }

    /**
     * 安装应用
     * @param context
     * @param apkPath
     */
    public static void installApk(Context context, String apkPath) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(apkPath)),
                "application/vnd.android.package-archive");
        // FLAG_ACTIVITY_NEW_TASK lets a non-Activity context, such as the application context,
        // start the installer.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * 判断应用是否在前台
     * @param context
     * @return
     */
    public static boolean isAppOnForeground(Context context) {
        // Returns a list of application processes that are running on the
        // device

        @SuppressWarnings("deprecation")
        ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);

        List<RunningAppProcessInfo> appProcesses = activityManager
                .getRunningAppProcesses();
        // A null process list is treated as not in the foreground.
        if (appProcesses == null) {
            return false;
        }
        String packageName = context.getPackageName();

        // Only the main process counts, since its name equals the package name; a foreground
        // secondary process such as "pkg:remote" does not.
        for (RunningAppProcessInfo appProcess : appProcesses) {
            // The name of the process that this object is associated with.
            if (appProcess.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                    && appProcess.processName.equals(packageName)) {
                return true;
            }
        }

        return false;
    }


    /**
     * 是否为邮箱格式
     * @param text
     * @return
     */
    public static boolean isEmailAddress(String text) {
        // 如果传入的条件为空，那么返回false
        if (!TextUtils.isEmpty(text)) {
            // 匹配邮箱的规则
            String verify = "^[a-zA-Z0-9_.+-]+@[a-zA-Z0-9-]+\\.[a-zA-Z0-9-.]+$";
            return Pattern.compile(verify).matcher(text).find();
        } else {
            return false;
        }

    }

    /**
     * 是否为身份证格式
     * @param text
     * @return
     */
    public static boolean isIDNumber(String text) {
        // 如果传入的条件为空，那么返回false
        if (!TextUtils.isEmpty(text)) {
            // 匹配身份证号的规则
            String verify = "^(\\d{6})(18|19|20)?(\\d{2})((0[1-9])|(1[0-2]))((0[1-9])|([1-2]\\d)|(3[0-1]))(\\d{3})(\\d|X){1}$";
            // Six digits, an optional century 18, 19 or 20, two year digits, month 01-12, day
            // 01-31, three digits, then a digit or an uppercase X. That gives 18 characters with
            // the century and 16 without; a lowercase x fails.
            return Pattern.compile(verify).matcher(text).find();
        } else {
            return false;
        }

    }

    /**
     * 检查应用是否安装
     * @param context
     * @param packageName
     * @return
     */
    public static boolean isInstallApk(Context context, String packageName) {
        boolean installed = false;
        if (!TextUtils.isEmpty(packageName)) {
            PackageInfo pi;
            try {
                // getPackageInfo throws for an unknown package rather than returning null, so the
                // catch is the not-installed path.
                pi = context.getPackageManager().getPackageInfo(packageName, 0);
                if (pi != null) {
                    installed = true;
                }
            } catch (NameNotFoundException e) {

            }
        }
        return installed;
    }

    /**
     * 是否安装sdcard
     * @return
     */
    public static boolean isMountSdCard() {
        // Only MEDIA_MOUNTED counts; storage mounted read-only reports false.
        return Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
    }

    /**
     * 是否为密码格式
     * @param pwd
     * @return
     */
    public static boolean isPasswordCorrect(String pwd) {
        // 如果传入的条件为空，那么返回false
        if (!TextUtils.isEmpty(pwd)) {
            // 匹配密码的规则, 4-20位字母、数字或下划线
            String verify = "^[0-9a-zA-Z_]{4,20}$";
            // find with both ^ and $ anchors checks the whole string, so "abc" (too short) and
            // "ab-cd" (hyphen) both fail.
            return Pattern.compile(verify).matcher(pwd).find();
        } else {
            return false;
        }

    }

    /**
     * 是否为手机号格式
     * @param text
     * @return
     */
    public static boolean isPhoneNumber(String text) {
        // 如果传入的条件为空，那么返回false
        if (!TextUtils.isEmpty(text)) {
            // 匹配手机的规则 只要是11位数并且第一个数是1，第二个是3，4，5，7，8的数字都是手机号，不考虑运营商了。
            String verify = "^1[34578]\\d{9}$";
            return Pattern.compile(verify).matcher(text).find();
        } else {
            return false;
        }

    }

    /**
     * 是否为QQ号码格式
     * @param qq
     * @return
     */
    public static boolean isQQNumber(String qq) {
        if (!TextUtils.isEmpty(qq)) {
            String verify = "^\\d{4,12}$";
            // 4 to 12 digits with no rule on the first digit, so "0123" passes.
            return Pattern.compile(verify).matcher(qq).find();
        } else {
            return false;
        }

    }

    /**
     * 当前屏幕方向是否为竖屏
     * @return
     */
    public static boolean isScreenOriatationPortrait(Context context) {
        // Compares only against portrait, so landscape and undefined orientations both return
        // false.
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    /**
     * 是否为用户名格式
     * @param userName
     * @return
     */
    public static boolean isUserNameCorrect(String userName) {
        // 如果传入的条件为空，那么返回false
        if (!TextUtils.isEmpty(userName)) {
            // 匹配用户名的规则, 4-20位字母、数字或下划线
            String verify = "^[0-9a-zA-Z_]{4,20}$";
            // Same rule as isPasswordCorrect, so any string valid for one is valid for the other.
            return Pattern.compile(verify).matcher(userName).find();
        } else {
            return false;
        }

    }

    /**
     * 根据应用Packagename来启动应用
     * @param context
     * @param apkPackageName
     */
    public static void launchIntentFromPackageName(Context context,
            String apkPackageName) {
        // Does nothing when the package is missing or has no launcher activity.
        if (CommonUtil.isInstallApk(context, apkPackageName)) {

            PackageManager pm = context.getPackageManager();
            Intent launchIntent = pm
                    .getLaunchIntentForPackage(apkPackageName);
            if (launchIntent != null) {
                launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(launchIntent);
            }
        }
    }

    /**
     * 将px值换算成dip单位值
     * 
     * @param context
     * @param pxValue
     * @return
     */
    public static int px2dip(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds to the nearest integer: 100 px at density 3.0 gives
        // 33.83, which returns 33, and 101 px gives 34.17, which returns 34.
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * 将dip值换算成px单位值
     * 
     * @param context
     * @param dipValue
     * @return
     */
    public static int dip2px(Context context, float dipValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // 10 dip at density 2.75 gives 27.5 + 0.5 = 28.
        return (int) (dipValue * scale + 0.5f);
    }

    /**
     * 保存登录账号到数据库中, 并设置账号状态
     * 
     * @param context
     * @param userName
     * @param pwd
     * @param statue
     */
    public static void saveLoginAccount(Context context, String userName,
            String pwd, int statue) {
        // Locale.CHINA keeps the text form fixed whatever the device locale; loginTime is only
        // stored text, while TimesTamp drives every ordering.
        String loginTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
                Locale.CHINA).format(new Date());
        String gameName = CommonUtil.getAppName(context);
        String appIconSavePath = CommonUtil.getAppIconSavePath(context);
        // An existing record found by user name is updated field by field instead of a new Account
        // being built.
        Account account = getLoginAccount(userName);
        if (account == null) {
            account = new Account(appIconSavePath,
                    userName, pwd, gameName, loginTime);
        } else {
            account.setGameName(gameName);
            account.setIconPath(appIconSavePath);
            account.setUserName(userName);
            account.setPassword(pwd);
            account.setLoginTime(loginTime);
        }
        account.setTimesTamp(System.currentTimeMillis());
        // statue is stored as given; 1 makes the account visible to the status-1 queries, and 0 is
        // what deleteLoginAccount writes.
        account.setStatus(statue);
        saveLoginAccount(account);
    }

    /**
     * 保存登录账号到数据库中
     * 
     * @param account
     */
    public static void saveLoginAccount(Account account) {
        final DaoSession daoSession = getDaoSession();
        // insertOrReplaceInTx wraps the write in its own transaction.
        daoSession.getAccountDao().insertOrReplaceInTx(account);
    }

    /**
     * 保存登录账号信息, 账号状态设置为正常
     * 
     * @param context
     * @param userName
     * @param pwd
     * @param sessionId
     */
    public static void saveLoginAccount(Context context, String userName,
            String pwd, String sessionId) {
        String loginTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
                Locale.CHINA).format(new Date());
        String gameName = CommonUtil.getAppName(context);
        String appIconSavePath = CommonUtil.getAppIconSavePath(context);
        Account account = getLoginAccount(userName);
        if (account == null) {
            account = new Account(appIconSavePath,
                    userName, pwd, gameName, loginTime);
        } else {
            account.setGameName(gameName);
            account.setIconPath(appIconSavePath);
            account.setUserName(userName);
            account.setPassword(pwd);
            account.setLoginTime(loginTime);
        }
        account.setTimesTamp(System.currentTimeMillis());
        // Always status 1, so a user name that was deleted is restored by logging in again.
        account.setStatus(1);
        saveLoginAccount(account, sessionId);
    }

    /**
     * 保存QQ登录账号信息
     * 
     * @param context
     * @param userName
     * @param pwd
     * @param sessionId
     */
    public static void saveQQLoginAccount(Context context, String userName,
            String pwd, String sessionId) {
        String loginTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
                Locale.CHINA).format(new Date());
        String gameName = CommonUtil.getAppName(context);
        String appIconSavePath = CommonUtil.getAppIconSavePath(context);
        // Unlike the other save methods, an existing record keeps its old loginTime; only a new
        // record gets the current time.
        Account account = getLoginAccount(userName);
        if (account == null) {
            account = new Account(appIconSavePath,
                    userName, pwd, gameName, loginTime);
        } else {
            account.setGameName(gameName);
            account.setIconPath(appIconSavePath);
            account.setUserName(userName);
            account.setPassword(pwd);
        }
        // Marks the record as a QQ login; the plain save methods never set type, so an existing
        // record keeps whatever type it had.
        account.setType("qq_login");
        account.setTimesTamp(System.currentTimeMillis());
        account.setStatus(1);
        saveLoginAccount(account, sessionId);
    }

    /**
     * 保存登录账号到数据库中, sessionId 不参与保存
     * 
     * @param account
     * @param sessionId
     */
    public static void saveLoginAccount(Account account, String sessionId) {
        final DaoSession daoSession = getDaoSession();
        daoSession.getAccountDao().insertOrReplaceInTx(account);
    }

    /**
     * 显示提示信息
     */
    public static void showMessage(Context context, String message) {
        // Toast must be shown from a thread with a Looper, usually the main thread; showToast
        // behaves the same.
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * 显示提示信息
     */
    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * TruncateUrlPage 切分URL中?号
     * 
     * @param url
     * @return ?号后的参数部分
     */
    public static String TruncateUrlPage(final String url) {
        // url must not be null, since trim is called on it. "a?x=1" gives "x=1", "a?x=1?y=2" gives
        // only "x=1", and "a?" splits into one part and gives null.
        String strURL = url.trim();
        String pageSplit[] = strURL.split("[?]");
        return (strURL.length() > 1 && (pageSplit.length > 1)
                && (pageSplit[1] != null) ? pageSplit[1] : null);
    }

    /**
     * @Description: 删除账号
     * @return Account
     */
    public static Account deleteLoginAccount(String account) {
        // The record is kept with status 0 rather than removed, so getAllAccount still returns it
        // and a later save restores status 1.
        Account loginAccount = getLoginAccount(account);
        if (loginAccount != null) {
            loginAccount.setStatus(0);
            final DaoSession daoSession = getDaoSession();
            daoSession.getAccountDao().insertOrReplaceInTx(loginAccount);
        }
        return loginAccount;
    }

    /**
     * @param gameId
     * @Description: 获取已删除账号
     */
    public static List<Account> getDeletedAccount(int gameId) {
        final DaoSession daoSession = getDaoSession();
        QueryBuilder<Account> accountQueryBuilder = daoSession
                .getAccountDao()
                .queryBuilder()
                .where(AccountDao.Properties.Status
                        .notIn(new Object[] { 1 }),
                        AccountDao.Properties.Status.notIn(gameId))
                .orderDesc(AccountDao.Properties.TimesTamp);
        List<Account> list = accountQueryBuilder.build().list();
        return list;
    }

    /**
     * @param gameId
     * @Description: 获得所有有效账号
     * @return List<Account>
     */
    public static List<Account> getEffectiveAccount(int gameId) {
        final DaoSession daoSession = getDaoSession();
        QueryBuilder<Account> accountQueryBuilder = daoSession
                .getAccountDao()
                .queryBuilder()
                .whereOr(AccountDao.Properties.Status
                        .in(new Object[] { 1 }),
                        AccountDao.Properties.Status.in(gameId))
                .where(AccountDao.Properties.Password.notEq(""))
                .orderDesc(AccountDao.Properties.TimesTamp);
        List<Account> list = accountQueryBuilder.build().list();
        return list;
    }

    /**
     * @param gameId
     * @Description: 获得该游戏账号
     * @return List<Account>
     */
    public static List<Account> getGameAllAccount(int gameId) {
        final DaoSession daoSession = getDaoSession();
        QueryBuilder<Account> accountQueryBuilder = daoSession
                .getAccountDao()
                .queryBuilder()
                .where(AccountDao.Properties.Status.eq(gameId))
                .orderDesc(AccountDao.Properties.TimesTamp);
        List<Account> list = accountQueryBuilder.build().list();
        return list;
    }

    /**
     * @Description: 获得所有账号
     * @return List<Account>
     */
    public static List<Account> getAllAccount() {
        final DaoSession daoSession = getDaoSession();
        // Includes status 0 records; newest first.
        QueryBuilder<Account> accountQueryBuilder = daoSession.getAccountDao()
                .queryBuilder()
                .orderDesc(AccountDao.Properties.TimesTamp);
        List<Account> list = accountQueryBuilder.build().list();
        return list;
    }

    /**
     * 
     * @param context
     * @Description: 判断view的 id 是否相同
     * @param text
     * @return boolean
     */
    public static boolean equalsId(Context context, View view, String text) {
        // XResourceUtil.getId resolves the name to an id; the test is plain int equality with the
        // view's id.
        return view.getId() == XResourceUtil.getId(context, text);
    }

    /**
     * @Description: 按时间排序获得密码不为空的所有记录
     * @return List<Account>
     */
    public static List<Account> getAllEffectiveAccount() {
        final DaoSession daoSession = getDaoSession();
        List<Account> accounts = daoSession
                .getAccountDao()
                .queryBuilder()
                .where(AccountDao.Properties.Password.notEq(""))
                .orderDesc(AccountDao.Properties.TimesTamp).build().list();

        return accounts;
    }

    /**
     * @Description: 获得数据库中最后一账号
     * @return Account
     */
    public static Account getLastEffectiveAccount() {
        Account account = null;
        // The game id must be numeric text, or parseInt throws NumberFormatException.
        int gameId = Integer.parseInt(MasterAPI.getInstance().getGameParams()
                .getGameId());
        // The list is sorted newest first, so index 0 is the latest effective account for this
        // game.
        List<Account> allAccounts = getEffectiveAccount(gameId);
        if (allAccounts.size() > 0) {
            account = allAccounts.get(0);
        }
        return account;
    }

    /**
     * @Description: 获得账号信息
     * @return List<Account>
     */
    public static List<Account> getEffectiveAccount() {
        final DaoSession daoSession = getDaoSession();
        QueryBuilder<Account> accountQueryBuilder = daoSession
                .getAccountDao()
                .queryBuilder()
                .where(AccountDao.Properties.Password.notEq(""),
                        AccountDao.Properties.Status
                                .in(new Object[] { 1 }))
                .orderDesc(AccountDao.Properties.TimesTamp);
        List<Account> loginUserInfos = accountQueryBuilder.build().list();
        return loginUserInfos;
    }

    /**
     * Instance method, so it needs a CommonUtil object. values is read at names' indexes, so it
     * must be at least as long as names: {"a","b"} with {1,2} gives "?a=1&b=2", and a null element
     * throws.
     */
    public StringBuilder buildGetReqParams(String[] names, Object[] values) {

        StringBuilder sb = new StringBuilder();
        if (names == null || values == null) {
            return sb;
        }
        for (int i = 0; i < names.length; i++) {
            if (i == 0) {
                sb.append("?");
            }
            sb.append(names[i]).append("=").append(values[i].toString());
            if (i + 1 < names.length) {
                sb.append("&");
            }
        }
        return sb;
    }

    /**
     * 构造get请求传参方式
     * @param params
     * @return
     */
    public static StringBuilder buildGetReqParams(Map<String, String> params) {

        StringBuilder sb = new StringBuilder();
        // A null or empty map gives an empty builder, so callers that append it leave the url
        // unchanged.
        if (params == null || params.isEmpty()) {
            return sb;
        }
        List<String> keys = new ArrayList<String>();
        List<String> values = new ArrayList<String>();
        // Order follows the map's iteration order, which HashMap does not define. Names and values
        // are appended as given, with no percent-encoding: {k=v} gives "?k=v".
        for (Entry<String, String> entry : params.entrySet()) {
            keys.add(entry.getKey());
            values.add(entry.getValue());
        }
        for (int i = 0; i < keys.size(); i++) {
            if (i == 0) {
                sb.append("?");
            }
            sb.append(keys.get(i)).append("=").append(values.get(i));
            if (i + 1 < keys.size()) {
                sb.append("&");
            }
        }
        return sb;
    }

    /**
     * Checks the user name, then the password, showing a toast only for the first failure; true
     * only when both pass.
     */
    public static boolean checkFormat(Context context, String userName,
            String pwd) {
        boolean isLoginFormat = false;
        boolean isUserNameFormat = CommonUtil.isUserNameCorrect(userName);
        if (!isUserNameFormat) {
            CommonUtil.showMessage(context, "用户名为4-20位字母、数字或下划线");
        } else {
            boolean isPasswordFormat = CommonUtil.isPasswordCorrect(pwd);
            if (!isPasswordFormat) {
                CommonUtil.showMessage(context, "密码6-20位字母、数字或下划线");
            } else {
                if (isUserNameFormat && isPasswordFormat) {
                    isLoginFormat = true;
                }
            }
        }
        return isLoginFormat;
    }

    /**
     * Once the user name passes, both the result and any toast come from checkPasswordSameFormat.
     */
    public static boolean checkModifyPassowrdFormat(Context context,
            String userName, String oldPwd, String newPwd) {
        boolean isModifyPwdFormat = false;
        boolean isUserNameFormat = CommonUtil.isUserNameCorrect(userName);
        if (!isUserNameFormat) {
            CommonUtil.showMessage(context, "用户名为4-20位字母、数字或下划线");
        } else {
            boolean isPasswordFormat = checkPasswordSameFormat(context, oldPwd,
                    newPwd);
            if (isUserNameFormat && isPasswordFormat) {
                isModifyPwdFormat = true;
            }
        }

        return isModifyPwdFormat;
    }

    /**
     * True only when both passwords pass isPasswordCorrect and are equal. oldPwd is checked first,
     * and each failure shows one toast and stops.
     */
    public static boolean checkPasswordSameFormat(Context context,
            String oldPwd, String newPwd) {
        boolean isPasswordAndNewPwdSameFormat = false;
        boolean isOldPwdFormat = CommonUtil.isPasswordCorrect(oldPwd);
        if (isOldPwdFormat) {
            boolean isNewPwdFormat = CommonUtil.isPasswordCorrect(newPwd);
            if (!isNewPwdFormat) {
                CommonUtil.showMessage(context, "密码6-20位字母、数字或下划线");
            } else {
                // equals is case-sensitive, so the two strings must match exactly.
                boolean isTwiceNewPwdFormat = oldPwd.equals(newPwd);
                if (!isTwiceNewPwdFormat) {
                    CommonUtil.showMessage(context, "两次密码不一致");
                } else {

                    if (isOldPwdFormat && isNewPwdFormat
                            && isTwiceNewPwdFormat) {
                        isPasswordAndNewPwdSameFormat = true;
                    }
                }
            }
        } else {
            CommonUtil.showMessage(context, "密码6-20位字母、数字或下划线");
        }
        return isPasswordAndNewPwdSameFormat;
    }
}
