/*
 * Uploads heap dumps saved after an out-of-memory crash, using as msgid the crash id that
 * CrashHandler stored under key_crash_msg_id. Without that id it deletes the whole upload
 * directory. With it, it first sweeps the upload directory: it deletes files older than
 * uploadIntervalMs, uploads files ending in temp, and splits and uploads leftover files ending in
 * zip. It then copies the current hprof into a zip named after the id, splits it with
 * DumpFiles.splitFile and uploads each part. A file is deleted after upload only when the server
 * returns a non-empty response.
 */
package com.didichuxing.omega.sdk.crash;

import android.app.IntentService;
import android.content.Intent;
import android.text.TextUtils;

import com.didichuxing.omega.sdk.common.Config;
import com.didichuxing.omega.sdk.common.utils.Logger;
import com.didichuxing.omega.sdk.common.utils.SharedPrefs;

import java.io.File;

public class UploadDumpService extends IntentService {

    /**
     * Set at the start of each onHandleIntent; IntentService handles intents one at a time on its
     * worker thread, so uploadHprofFiles sees the id read in the same call.
     */
    private String crashMsgId;

    public UploadDumpService() {
        super("upload_dump");
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    protected void onHandleIntent(Intent workIntent) {
        // The stored id is never cleared here, so later intents reuse it until something
        // overwrites it.
        crashMsgId = new SharedPrefs(this).getString("key_crash_msg_id");
        if (TextUtils.isEmpty(crashMsgId)) {
            Logger.print("msg id is null,delete all files.");
            deleteDumpDir(); //在拿不到 msgid 时，删掉所有文件。
        } else {
            // The sweep runs first, so the parts split from the current hprof are not swept in the
            // same call.
            deleteAndUploadFilesIfNeeded();
            uploadHprofFiles();
        }
    }

    private void deleteDumpDir() {
        File dumpDir = DumpFiles.getUploadDir(this);
        DumpFiles.deleteDir(dumpDir.getAbsolutePath());
    }

    private void uploadHprofFiles() {
        Logger.print("uploadHprofFiles");
        File dumpFile = DumpFiles.getHprofFile(this);
        // A missing, non-regular or empty hprof file is skipped.
        if (dumpFile.exists() && dumpFile.isFile() && dumpFile.length() > 0) {
            try {
                // postFile takes the msgid from the name's text before the first '-' and the part
                // from the text after the last '-'.
                File zipFile = new File(DumpFiles.getUploadDir(this), crashMsgId + "-omg-hprof.zip");
                Logger.print("zipFile startd " + dumpFile.length());
                DumpFiles.copyFile(dumpFile, zipFile);
                // The hprof is removed right after the copy, so a later failure leaves only what
                // sits in the upload directory for the next sweep.
                dumpFile.delete();
                Logger.print("zipFile finished " + zipFile.length());
                // Part names are resolved against the upload directory; the whole zip is deleted
                // once it has been split.
                String[] files = DumpFiles.splitFile(zipFile, Config.defaultMaxStorageBytes);
                zipFile.delete();

                if (files != null && files.length > 0) {
                    Logger.print("divide file finished " + files.length);
                    for (String file : files) {
                        uploadFile(Config.uploadUrl, new File(DumpFiles.getUploadDir(this), file));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                Logger.print("handle file failed. " + e.getMessage());
            }
        } else {
            Logger.print("hprof file not exists.");
        }
    }

    private void deleteAndUploadFilesIfNeeded() {
        Logger.print("deleteAndUploadFilesIfNeeded");
        File dumpDir = DumpFiles.getUploadDir(this);
        String fileDir = dumpDir.getAbsolutePath();
        String[] files = dumpDir.list();
        if (files == null || files.length < 1) {
            Logger.print("file directory is empty!");
            return;
        }
        Logger.print("deleteAndUploadFilesIfNeeded : files size = " + files.length);
        for (String file : files) {
            File singleFile = new File(fileDir, file);
            long lastModifiedTime = singleFile.lastModified();
            Logger.print("deleteAndUploadFilesIfNeeded : files name = " + file + "  lastModified = " + lastModifiedTime);
            // Age is checked before the suffix, so a stale file is deleted without upload; with
            // uploadIntervalMs at 86,400,000, a zip modified 25 hours ago is deleted unsent.
            if (System.currentTimeMillis() - lastModifiedTime > Config.uploadIntervalMs) {
                Logger.print("deleteAndUploadFilesIfNeeded - delete file : files name = " + file);
                deleteFileSafely(singleFile);
            } else if (file.endsWith("temp")) {
                Logger.print("deleteAndUploadFilesIfNeeded - uploadFile : files name = " + file);
                uploadFile(Config.uploadUrl, singleFile);
            } else if (file.endsWith("zip")) {
                try {
                    String[] lastFiles = DumpFiles.splitFile(singleFile, Config.defaultMaxStorageBytes);
                    // The leftover zip is deleted before its parts are sent, so a failed upload
                    // keeps only the parts.
                    deleteFileSafely(singleFile);
                    if (lastFiles != null && lastFiles.length > 0) {
                        for (String lastFile : lastFiles) {
                            uploadFile(Config.uploadUrl, new File(fileDir, lastFile));
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.print("upload last zip file failed." + e.getMessage());
                }

            } else {
                Logger.print("deleteAndUploadFilesIfNeeded - ?? : files name = " + file);
            }
        }
    }

    private void uploadFile(String uploadUrl, File file) {
        if (TextUtils.isEmpty(uploadUrl)) {
            Logger.print("uploadFile failed, url is empty. ");
            return;
        }
        // An empty or failed response keeps the file, which a later sweep uploads again if it ends
        // in temp, or deletes once it is stale.
        if (file != null && file.exists()) {
            try {
                Logger.print("upload file " + file.getName());
                String result = postFile(uploadUrl, file);
                Logger.print("post file result : " + result);
                if (!TextUtils.isEmpty(result)) {
                    file.delete();
                }
            } catch (Exception e) {
                e.printStackTrace();
                Logger.print("upload file failed. " + e.getMessage());
            }

        } else {
            Logger.print("uploadFile failed, file not exists. ");
        }
    }

    private String postFile(String uploadUrl, File uploadFile) throws Exception {
        if (TextUtils.isEmpty(uploadUrl) || uploadFile == null) {
            return "";
        }
        String msgId = "";
        String index = "";
        // For example, abc-omg-hprof.zip gives msgid abc and part hprof.zip; a name without '-'
        // gives the whole name for both.
        String[] nameArray = uploadFile.getName().split("-");
        index = nameArray[nameArray.length - 1];
        msgId = nameArray[0];
        HttpPoster poster = new HttpPoster(uploadUrl);
        poster.addFile("filename", uploadFile);
        poster.addField("ot", "android");
        poster.addField("an", getPackageName());
        poster.addField("msgid", msgId);
        poster.addField("part", index);
        return poster.send();
    }

    private boolean deleteFileSafely(File file) {
        if (file != null && file.exists()) {
            Logger.print("doubleDelete : file = " + file.getName());
            // The second delete runs only when the first returns false; a file that is already
            // missing counts as deleted.
            return file.delete() || file.delete();
        } else {
            Logger.print("doubleDelete : file not exists.");
            return true;
        }
    }

}
