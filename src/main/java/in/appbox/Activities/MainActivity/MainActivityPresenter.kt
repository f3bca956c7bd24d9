/*
 * Builds the app lists for MainActivity and copies an app's APK into the external cache. Launcher
 * and system app lists are read from the PackageManager on an IO coroutine and turned into AppInfo
 * rows. The rows are sorted by label, ignoring case, and handed back on the main thread through
 * showLoading and then showApps or updateApps. Suggested apps come from one read of the
 * suggestedApps node in Firebase Realtime Database and go to showTopApps. APK export runs as an
 * AsyncTask whose string flag decides whether the saved file is shared after the saved toast.
 */
package `in`.appbox.Activities.MainActivity

import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.os.AsyncTask
import android.os.Bundle
import android.util.Log
import app.model.AppAd
import app.model.AppInfo
import app.util2.AppUtils
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The activity is the presenter's only field, and every result and progress change is delivered by
 * calling back into it.
 */
class MainActivityPresenter constructor(val mainActivity: MainActivity) {


    // reload launcher apps
    fun reloadApps() {
        getApplistCoroutine()
    }


    /**
     * Loads launcher apps and passes them to the activity
     */


    fun getApplistCoroutine() {
        // A fresh scope is built on each call and not stored, so each reload is an independent
        // job.
        CoroutineScope(Dispatchers.IO).launch {
            // Declared outside the try so the catch can still show whatever rows were built before
            // a failure.
            val applist = ArrayList<AppInfo>()
            try {

                // setup for loading apps
                val mainIntent = Intent(Intent.ACTION_MAIN, null)
                mainIntent.addCategory(Intent.CATEGORY_LAUNCHER)
                // Only activities answering MAIN with the LAUNCHER category are returned, so an
                // app with two launcher activities yields two rows, one per ResolveInfo.
                val packages = mainActivity.packageManager.queryIntentActivities(mainIntent, 0)


                // load all apps from package manager
                for (i in packages.indices) {
                    val appInfoObject = AppInfo()
                    // every 6th item is marked as an ad slot
                    appInfoObject.isAd = i % 6 == 0;
                    // itemId is the position in the unsorted query result, so once the list is
                    // sorted it no longer matches list order, and ad rows land wherever apps 0, 6,
                    // 12 and so on sort to.
                    appInfoObject.itemId = i
                    appInfoObject.packageName = packages[i].activityInfo.applicationInfo.packageName
                    appInfoObject.versionName =
                        mainActivity.packageManager.getPackageInfo(appInfoObject.packageName, 0).versionName
                    appInfoObject.name =
                        packages[i].activityInfo.loadLabel(mainActivity.packageManager).toString()
                    appInfoObject.appIcon =
                        packages[i].activityInfo.loadIcon(mainActivity.packageManager)
                    // Integer division truncates to whole MiB: a 5,500,000-byte APK gives 5, and
                    // anything under 1,048,576 bytes gives 0.
                    appInfoObject.size =
                        File(packages[i].activityInfo.applicationInfo.publicSourceDir).length() / (1024 * 1024)
                    applist.add(appInfoObject)
                }


                applist.sortWith(ApplistNameComparator)

                // The UI calls must run on the main thread, and loading is hidden before the list
                // is shown.
                withContext(Dispatchers.Main) {
                    mainActivity.showLoading(false)
                    mainActivity.showApps(applist)
                    AppUtils.logError("applist", applist.size.toString() + " - done")
                }
            } catch (e: Exception) {
                // A single failing package, such as getPackageInfo throwing for one name, ends the
                // whole loop, and the rows gathered so far are shown unsorted.
                AppUtils.logError("exceotion-presenter", e.toString())
                val bundle = Bundle()
                bundle.putString("exception", e.toString())
                FirebaseAnalytics.getInstance(mainActivity).logEvent("exception", bundle)
                withContext(Dispatchers.Main) {
                    mainActivity.showLoading(false)
                    mainActivity.showApps(applist)
                }
            }
        }
    }

    /**
     * Appends to the caller's list without clearing it, so calling twice with the same list adds
     * every entry again.
     */
    fun loadSuggestedApps(suggestedAppModelArrayList: ArrayList<AppAd>) {
        val db = FirebaseDatabase.getInstance()
        val dbRef = db.reference.child("suggestedApps")
        dbRef.addListenerForSingleValueEvent(object : ValueEventListener {
            // On cancellation nothing is delivered, so showTopApps is not called.
            override fun onCancelled(databaseError: DatabaseError) {

            }

            override fun onDataChange(dataSnapshot: DataSnapshot) {
                for(a in dataSnapshot.children){
                    // Children that deserialize to null are skipped rather than added.
                    val appAd = a.getValue(AppAd::class.java) ?: continue
                    suggestedAppModelArrayList.add(appAd)
                }
                mainActivity.showTopApps(suggestedAppModelArrayList)
            }

        })

    }

    /**
     * Comparator to show Apps in alphabetical order
     */
    private object ApplistNameComparator : Comparator<AppInfo> {

        override fun compare(a: AppInfo, b: AppInfo): Int {
            // With ignoreCase set to true, "apple" sorts before "Banana", although a plain
            // comparison puts uppercase B ahead of lowercase a.
            return a.name.compareTo(b.name, true)
        }
    }

    /**
     * Loads system apps
     */
    fun reloadSystemApps() {
        getSystemApplistCoroutine()
    }

    private fun getSystemApplistCoroutine() {
        CoroutineScope(Dispatchers.IO).launch {
            val applist = ArrayList<AppInfo>()
            try {

                // setup for loading apps

                val packages = mainActivity.packageManager.getInstalledApplications(0)


                for (i in packages.indices) {
                    val systemApp = packages[i]
                    // FLAG_SYSTEM is the bit value 1, so masking and comparing to 1 keeps only
                    // apps that have that bit set.
                    val isSystemApp = (systemApp.flags and ApplicationInfo.FLAG_SYSTEM) == 1
                    if (isSystemApp) {
                        val appInfoObject = AppInfo()
                        // i counts over all installed applications, not only system ones. The ad
                        // flag therefore falls on system apps whose index in the full list is 0,
                        // 8, 16 and so on, and how many ad rows appear depends on where non-system
                        // apps sit in that list.
                        appInfoObject.isAd = i % 8 == 0;
                        appInfoObject.itemId = i
                        appInfoObject.packageName = systemApp.packageName
                        appInfoObject.versionName =
                            mainActivity.packageManager.getPackageInfo(appInfoObject.packageName, 0).versionName
                        appInfoObject.name =
                            systemApp.loadLabel(mainActivity.packageManager).toString()
                        appInfoObject.appIcon =
                            systemApp.loadIcon(mainActivity.packageManager)
                        appInfoObject.size =
                            File(systemApp.publicSourceDir).length() / (1024 * 1024)
                        applist.add(appInfoObject)
                    }
                }
                applist.sortWith(SystemAppNameComparator)

                withContext(Dispatchers.Main) {
                    mainActivity.showLoading(false)
                    // The system list goes through updateApps rather than showApps, in both the
                    // success path and the failure path.
                    mainActivity.updateApps(applist)
                }
            } catch (e: Exception) {
                val bundle = Bundle()
                bundle.putString("exception", e.toString())
                FirebaseAnalytics.getInstance(mainActivity).logEvent("exception", bundle)
                withContext(Dispatchers.Main) {
                    mainActivity.showLoading(false)
                    mainActivity.updateApps(applist)
                }
            }
        }

    }

    private object SystemAppNameComparator : Comparator<AppInfo> {

        override fun compare(a: AppInfo, b: AppInfo): Int {
            return a.name.compareTo(b.name, true)
        }
    }


    /**
     * Starts apk exporting task.
     */
    fun exportApk(packageName: String) {
        // The boolean travels as a string because the task's parameter type is String, so
        // params[1] is "true" or "false".
        ApkExportTask().execute(packageName, true.toString())

    }

    /**
     * Starts apk exporting task without sharing the saved app
     */
    fun exportApkQuiet(packageName: String) {
        ApkExportTask().execute(packageName, false.toString())

    }


    /**
     * Handles asynchronous saving of APKs. See [exportApk]
     */
    private inner class ApkExportTask : AsyncTask<String, String, String>() {
        /**
         * Written in doInBackground and read in onPostExecute, which AsyncTask runs after the
         * background work finishes, so sharing uses the package from this run.
         */
        private var lastPackageName = ""

        override fun doInBackground(vararg params: String): String? {
            try {
                val pm: PackageManager = mainActivity.packageManager
                lastPackageName = params[0]
                val applicationInfo: ApplicationInfo = pm.getApplicationInfo(params[0], 0)
                val ogappExtract = File(applicationInfo.publicSourceDir)
                var appName = applicationInfo.loadLabel(mainActivity.packageManager).toString()


                AppUtils.logError("filepath", mainActivity.getExternalFilesDirs("/App saver").toString())
                AppUtils.logError("filepath", mainActivity.filesDir.toString())
                AppUtils.logError("filepath", mainActivity.cacheDir.toString())
                AppUtils.logError("filepath", mainActivity.externalCacheDir.toString())

                val backupFolder = File(mainActivity.externalCacheDir.toString())
                if (!backupFolder.exists()) {
                    backupFolder.mkdirs()
                }
                // The file is named after the app label, so two apps with the same label write to
                // the same path, and the later export replaces the earlier one.
                val backupFile = File(backupFolder.path + "/${appName}.apk")
                backupFile.createNewFile()


                // use closes both streams even when the copy throws, the output stream first and
                // then the input stream.
                FileInputStream(ogappExtract).use { inStream ->
                    FileOutputStream(backupFile).use { outStream ->
                        val buf = ByteArray(1024)
                        var len: Int
                        // read returns -1 at end of file, which ends the loop. Each pass writes
                        // only the len bytes actually read, so the last partial buffer is not
                        // padded.
                        while (inStream.read(buf).also { len = it } > 0) {
                            outStream.write(buf, 0, len)
                        }
                    }
                }
                mainActivity.showProgress(false)
                Log.e("file read", " Successfully")
            } catch (e: Exception) {
                mainActivity.showProgress(false)
                Log.e("Exceptoion", "saveApp: $e")
                // A failed copy returns no flag, so onPostExecute neither toasts nor shares.
                return null
            }
            // On success the task's result is the flag string passed in, which onPostExecute
            // checks.
            return params[1]
        }

        override fun onPostExecute(result: String?) {
            super.onPostExecute(result)

            mainActivity.showProgress(false)
            if (result == null) return
            mainActivity.showSavedToast()

            // contains is used rather than equals, so any flag text that includes "true" triggers
            // sharing.
            if (result.contains(true.toString())) mainActivity.shareApp(lastPackageName)
        }

        override fun onPreExecute() {
            super.onPreExecute()
            // Runs on the main thread before doInBackground and shows progress, which the
            // background path and onPostExecute later hide.
            mainActivity.showProgress(true)
        }
    }

}
