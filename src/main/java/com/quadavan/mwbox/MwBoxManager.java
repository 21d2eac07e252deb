/*
 * Static helpers for the selected game copy's files on disk. They build paths under the miniplay
 * directory, scan world folders into MapResponse items, read the account number from a file name,
 * keep an installed-map record in boxdata.fb, launch the game and show a full-screen message
 * dialog. Both path helpers build from MwBoxApplication.selectPackageName and return "" while it
 * is empty, and the methods here check for that before using the file system. installMaps is
 * shared static state: getInstallMapList replaces it from boxdata.fb and writeInstallMapList saves
 * it back. Both use MapManger's gamePath and fill it from getGameDatePath when it is empty. Most
 * methods catch their exceptions and fall back to an empty or default result.
 */
package com.quadavan.mwbox;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dallevex.minibox.activity.map.MapManger;
import com.quadavan.library.BaseApplication;
import com.quadavan.library.util.FileUtils;
import com.quadavan.library.util.PackageUtils;
import com.quadavan.library.util.StringUtils;
import com.quadavan.library.util.ToastUtils;
import com.quadavan.mwbox.common.util.PathManager;
import com.quadavan.mwbox.map.MapReplaceDialog;
import com.quadavan.mwbox.map.response.MapResponse;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MwBoxManager {

    public static final String TAG = "MwBoxManager";

    /**
     * Name-to-value record loaded from and saved to boxdata.fb. getInstallMapList replaces the
     * whole object, so references held elsewhere go stale after a reload.
     */
    public static HashMap<String, String> installMaps = new HashMap<String, String>();

    /**
     * 游戏版本号
     */
    public static final int GAME_VER_CODE = 2052;

    /**
     * 获取手机里面的本地地图信息
     */
    public static List<MapResponse> getLocalMaps(List<MapResponse> tougaoList)
    {
        // Scans the selected copy's data directory and keeps only directories whose name contains
        // "w", is not "www" and does not contain "w99999". For example, folder "w123" is kept,
        // while "www", "w99999a" and a plain file "w1" are skipped. Each kept folder becomes one
        // MapResponse, in listing order.
        ArrayList<MapResponse> files = new ArrayList<MapResponse>();
        try
        {
            String dataPath = getGameDatePath();

            if (!StringUtils.isEmpty(dataPath))
            {
                File f = new File(dataPath);// 扫描的地址
                File[] fileArray = f.listFiles();
                if (fileArray != null)
                {
                    for (File file : fileArray)
                    {
                        String fileName = file.getName();
                        if (file.isDirectory() && fileName.indexOf("w") != -1 && !fileName.equals("www") && fileName.indexOf("w99999") == -1)
                        { // 目录才显示

                            MapResponse mapLocalResponse = null;

                            // box.fb, when non-empty, is parsed as JSON and takes priority.
                            // gameMapId, cover and url are still overwritten from the folder
                            // itself.
                            String boxfb = FileUtils.readFile(file.getAbsolutePath() + "/box.fb");
                            if (!StringUtils.isEmpty(boxfb))
                            {
                                Gson gson = new Gson();
                                mapLocalResponse = gson.fromJson(boxfb, MapResponse.class);
                                mapLocalResponse.gameMapId = fileName;
                                mapLocalResponse.cover = "file:///" + file.getAbsolutePath() + "/thumb.png_";
                                mapLocalResponse.url = file.getAbsolutePath();

                            }
                            else
                            {
                                mapLocalResponse = new MapResponse();
                                mapLocalResponse.gameMapId = fileName;
                                mapLocalResponse.cover = "file:///" + file.getAbsolutePath() + "/thumb.png_";
                                mapLocalResponse.url = file.getAbsolutePath();

                                // Without box.fb, the name, introduction and author come from
                                // wdesc.fb, split by getMapInfos into runs that contain Chinese
                                // text.
                                String wdesc = FileUtils.readFile(file.getAbsolutePath() + "/wdesc.fb");
                                if (!StringUtils.isEmpty(wdesc))
                                {
                                    /* 地图过滤 解析行文 */
                                    ArrayList<String> values = getMapInfos(wdesc);
                                    // With fewer than three runs, the first is the author, and the
                                    // second becomes the name only when there are exactly two.
                                    // With three or more, the order is author, introduction, name,
                                    // and any later runs are ignored: [A, B] gives author A and
                                    // name B, while [A, B, C, D] gives author A, introduction B
                                    // and name C.
                                    if (values.size() < 3)
                                    {
                                        if (values.size() > 0)
                                        {
                                            mapLocalResponse.author = values.get(0);
                                        }
                                        if (values.size() == 2)
                                        {
                                            mapLocalResponse.name = values.get(1);
                                        }
                                    }
                                    else
                                    {
                                        mapLocalResponse.name = values.get(2);
                                        mapLocalResponse.introduction = values.get(1);
                                        mapLocalResponse.author = values.get(0);
                                    }
                                }
                            }
                            // 匹配已投稿的地图id

                            if (tougaoList != null && tougaoList.size() > 0)
                            {
                                // Links a local world to a submitted entry by gameMapId; the loop
                                // does not break, so with duplicate ids the last match sets id.
                                for (int i = 0; i < tougaoList.size(); i++)
                                {
                                    if (mapLocalResponse.gameMapId.equals(tougaoList.get(i).gameMapId))
                                    {
                                        mapLocalResponse.id = tougaoList.get(i).id;
                                    }
                                }
                            }

                            files.add(mapLocalResponse);
                        }

                    }
                }
            }
        }
        catch (Exception ex)
        {
            // Any exception ends the scan, and the items collected so far are still returned.
            android.util.Log.v(TAG, "读取本地文件报错");
        }

        return files;
    }

    /**
     * With selectPackageName "pkg" and id "w1" this gives <miniplay>/pkg/data/w1; with no
     * selection it gives "".
     */
    final public static String getGameMapPath(String gameMapId)
    {
        String filePath = "";
        if (!StringUtils.isEmpty(MwBoxApplication.selectPackageName))
        {
            filePath = PathManager.getMiniplayDir() + File.separator + MwBoxApplication.selectPackageName + File.separator + "data" + File.separator + gameMapId;
        }
        return filePath;
    }

    /**
     * Same layout as getGameMapPath but stops at the data directory.
     */
    final public static String getGameDatePath()
    {
        String gameDateDirPath = "";
        if (!StringUtils.isEmpty(MwBoxApplication.selectPackageName))
        {
            gameDateDirPath = PathManager.getMiniplayDir() + File.separator + MwBoxApplication.selectPackageName + File.separator + "data";
        }
        return gameDateDirPath;
    }

    /**
     * 获取迷你号
     */
    final public static long getGameMini()
    {
        // Uses BaseApplication.MINI once it is positive. Otherwise it takes the first
        // non-directory in the data directory whose name contains ".acc" and is longer than 9
        // characters, removes ".acc" and every "u", and parses the rest. For example,
        // "u123456789.acc" gives 123456789. If nothing matches, parsing "" throws, the exception
        // is caught and 0 is returned with MINI unchanged.
        long mini = 0;
        if (BaseApplication.MINI <= 0)
        {
            try
            {
                String miniStr = "";
                String dataPath = getGameDatePath();
                if (!StringUtils.isEmpty(dataPath))
                {
                    File f = new File(dataPath);// 扫描的地址
                    File[] fileArray = f.listFiles();
                    for (File file : fileArray)
                    {
                        String fileName = file.getName();
                        if (!file.isDirectory() && fileName.indexOf(".acc") != -1 && fileName.length() > 9)
                        {
                            miniStr = fileName;
                            break;
                        }
                    }

                    miniStr = miniStr.replace(".acc", "").replace("u", "");
                    BaseApplication.MINI = Long.parseLong(miniStr);
                    // The cache is written only after parsing succeeds, so a failed read is
                    // retried on the next call.
                    mini = BaseApplication.MINI;
                }
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
                android.util.Log.v(TAG, "没有获取到迷你号");
            }
        }
        else
        {
            mini = BaseApplication.MINI;
        }
        return mini;
    }

    /**
     * Splits content into runs of characters from one class: CJK ideographs, ASCII letters and
     * digits, spaces, and a set of ASCII and full-width punctuation. Any other character, such as
     * a newline, ends a run. Only runs containing at least one character accepted by
     * isContainChinese are kept, in order of appearance.
     */
    private final static ArrayList<String> getMapInfos(String content)
    {
        String delimeter = "([一-龥|a-zA-Z0-9| `~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]+)";
        ArrayList<String> maps = new ArrayList<String>();
        Pattern pattern = Pattern.compile(delimeter);
        Matcher matcher = pattern.matcher(content);
        while (matcher.find())
        {
            String str = matcher.group();
            if (isContainChinese(str))
            {
                maps.add(str);
            }
        }
        return maps;
    }

    /**
     * True if any character falls in U+4E00 to U+9FA5; the pattern is compiled on every call.
     */
    public static boolean isContainChinese(String str)
    {
        Pattern p = Pattern.compile("[\u4e00-\u9fa5]");
        Matcher m = p.matcher(str);
        if (m.find())
        {
            return true;
        }
        return false;
    }

    /**
     * Does nothing for an empty message. Close and cancel only dismiss the dialog, while ok
     * dismisses it and then passes the clicked view to listener if there is one. Any exception
     * while building the dialog is swallowed, so the caller gets no signal.
     */
    final public static void showMessageDialog(Context context, String message, final View.OnClickListener listener)
    {
        if (!StringUtils.isEmpty((message)))
        {
            try
            {
                final Dialog dlg = new Dialog(context, R.style.mwbox_dialog);
                dlg.setContentView(R.layout.message_dialog);
                // Centered window stretched to fill the screen in both directions.
                WindowManager.LayoutParams params = dlg.getWindow().getAttributes();
                params.gravity = Gravity.CENTER;
                params.height = WindowManager.LayoutParams.MATCH_PARENT;
                params.width = WindowManager.LayoutParams.MATCH_PARENT;
                dlg.getWindow().setAttributes(params);
                dlg.show();

                TextView msg = (TextView) dlg.findViewById(R.id.msg);
                msg.setText(message);

                dlg.findViewById(R.id.close).setOnClickListener(new View.OnClickListener()
                {

                    @Override
                    public void onClick(View v)
                    {
                        dlg.dismiss();

                    }
                });
                dlg.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener()
                {

                    @Override
                    public void onClick(View v)
                    {
                        dlg.dismiss();
                    }
                });

                dlg.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener()
                {

                    @Override
                    public void onClick(View v)
                    {
                        dlg.dismiss();
                        if (listener != null)
                        {
                            listener.onClick(v);
                        }
                    }
                });
            }
            catch (Exception ex)
            {

            }
        }

    }

    /**
     * Same dialog as above, but okStr, canelStr and title replace the layout's default texts only
     * when they are non-empty.
     */
    final public static void showMessageDialog(Context context, String message, final View.OnClickListener listener, String okStr, String canelStr, String title)
    {
        if (!StringUtils.isEmpty((message)))
        {
            try
            {
                final Dialog dlg = new Dialog(context, R.style.mwbox_dialog);
                dlg.setContentView(R.layout.message_dialog);
                WindowManager.LayoutParams params = dlg.getWindow().getAttributes();
                params.gravity = Gravity.CENTER;
                params.height = WindowManager.LayoutParams.MATCH_PARENT;
                params.width = WindowManager.LayoutParams.MATCH_PARENT;
                dlg.getWindow().setAttributes(params);
                dlg.show();

                TextView msg = (TextView) dlg.findViewById(R.id.msg);
                msg.setText(message);
                TextView ok = (TextView) dlg.findViewById(R.id.ok);
                TextView cancel = (TextView) dlg.findViewById(R.id.cancel);
                TextView t = (TextView) dlg.findViewById(R.id.title);
                if (!StringUtils.isEmpty(okStr))
                {
                    ok.setText(okStr);
                }
                if (!StringUtils.isEmpty(canelStr))
                {
                    cancel.setText(canelStr);
                }
                if (!StringUtils.isEmpty(title))
                {
                    t.setText(title);
                }
                dlg.findViewById(R.id.close).setOnClickListener(new View.OnClickListener()
                {

                    @Override
                    public void onClick(View v)
                    {
                        dlg.dismiss();
                    }
                });
                cancel.setOnClickListener(new View.OnClickListener()
                {

                    @Override
                    public void onClick(View v)
                    {
                        dlg.dismiss();
                    }
                });

                ok.setOnClickListener(new View.OnClickListener()
                {

                    @Override
                    public void onClick(View v)
                    {
                        dlg.dismiss();
                        if (listener != null)
                        {
                            listener.onClick(v);
                        }
                    }
                });
            }
            catch (Exception ex)
            {

            }
        }

    }

    /**
     * Single-button form: cancel is hidden with GONE, ok only dismisses and there is no callback.
     * Unlike the variant above, okStr is applied even when empty.
     */
    final public static void showMessageOkDialog(Context context, String message, String okStr)
    {
        if (!StringUtils.isEmpty((message)))
        {
            try
            {
                final Dialog dlg = new Dialog(context, R.style.mwbox_dialog);
                dlg.setContentView(R.layout.message_dialog);
                WindowManager.LayoutParams params = dlg.getWindow().getAttributes();
                params.gravity = Gravity.CENTER;
                params.height = WindowManager.LayoutParams.MATCH_PARENT;
                params.width = WindowManager.LayoutParams.MATCH_PARENT;
                dlg.getWindow().setAttributes(params);
                dlg.show();

                TextView msg = (TextView) dlg.findViewById(R.id.msg);
                TextView ok = (TextView) dlg.findViewById(R.id.ok);
                ok.setText(okStr);
                dlg.findViewById(R.id.cancel).setVisibility(View.GONE);

                msg.setText(message);
                dlg.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener()
                {

                    @Override
                    public void onClick(View v)
                    {
                        dlg.dismiss();
                    }
                });
                dlg.findViewById(R.id.close).setOnClickListener(new View.OnClickListener()
                {

                    @Override
                    public void onClick(View v)
                    {
                        dlg.dismiss();
                    }
                });

                ok.setOnClickListener(new View.OnClickListener()
                {

                    @Override
                    public void onClick(View v)
                    {
                        dlg.dismiss();
                    }
                });
            }
            catch (Exception e)
            {

            }
        }

    }

    /**
     * 是否是新的迷你世界
     */
    public static boolean isNewMiniGame() throws Exception
    {
        // True when MapManger's mini is non-zero; updateSelectGameFolder resets it to 0.
        return MapManger.getInstance().mini == 0 ? false : true;

    }

    /**
     * 启动移动应用
     */
    public static void openGame(Context context)
    {
        // Shows an error toast if the selected package is not installed. Otherwise it kills that
        // package's background processes before starting it, so a cached process of the game is
        // not reused.
        if (!PackageUtils.isAppInstalled(context, MwBoxApplication.selectPackageName))
        {
            ToastUtils.showToast(R.string.mini_error);
        }
        else
        {
            try
            {
                ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                am.killBackgroundProcesses(MwBoxApplication.selectPackageName);
                PackageUtils.startApp(context, MwBoxApplication.selectPackageName);
            }
            catch (Exception ex)
            {
                android.util.Log.v(MapReplaceDialog.class.toString(), "打开迷你世界报错");
            }
        }
    }

    /**
     * 获取已安装的地图列表
     */
    public static void getInstallMapList()
    {
        // If boxdata.fb is missing or empty, or parsing throws, installMaps keeps its previous
        // contents.
        try
        {
            // gamePath is filled lazily so this works before updateSelectGameFolder has run.
            if (StringUtils.isEmpty(MapManger.getInstance().gamePath))
            {
                MapManger.getInstance().gamePath = MwBoxManager.getGameDatePath();
            }

            if (!StringUtils.isEmpty(MapManger.getInstance().gamePath))
            {
                String jsonPath = MapManger.getInstance().gamePath + File.separator + "boxdata.fb";
                File file = new File(jsonPath);
                if (file.exists())
                {
                    String jsonStr = FileUtils.readFile(jsonPath);
                    if (!StringUtils.isEmpty(jsonStr))
                    {
                        Gson gson = new Gson();
                        Type type = new TypeToken<HashMap<String, String>>() {
                        }.getType();
                        installMaps = gson.fromJson(jsonStr, type);
                    }
                }

            }
        }
        catch (Exception ex)
        {
            
        }

    }

    /**
     * 将已安装的地图，记录到文件里面
     */
    public static void writeInstallMapList()
    {
        // Serializes the whole installMaps map as JSON, deletes any existing boxdata.fb, then
        // writes it again. Nothing happens while no game copy is selected.
        try
        {
            if (StringUtils.isEmpty(MapManger.getInstance().gamePath))
            {
                MapManger.getInstance().gamePath = MwBoxManager.getGameDatePath();
            }
            if (!StringUtils.isEmpty(MapManger.getInstance().gamePath))
            {
                String jsonPath = MapManger.getInstance().gamePath + File.separator + "boxdata.fb";
                Gson gson = new Gson();
                String jsonStr = gson.toJson(installMaps);
                File file = new File(jsonPath);
                if (file.exists())
                {
                    FileUtils.delFile(jsonPath);

                }
                FileUtils.writeFile(jsonPath, jsonStr);
            }
        }
        catch (Exception ex)
        {
           
        }
    }
}
