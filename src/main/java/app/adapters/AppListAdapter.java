/*
 * Shows installed apps in a RecyclerView, one row per AppInfo, and turns row taps into save,
 * share, uninstall and open actions. Saving goes through a storage permission check and then a
 * confirmation dialog, and ends in the presenter's exportApkQuiet; sharing calls exportApk
 * directly. Rows whose AppInfo is marked as an ad also get a banner AdView added under a spacer,
 * and a rebound row first removes any banner it already holds. Because each position reports its
 * own view type, a holder is only reused for a position of that same type.
 */
package app.adapters;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static androidx.core.app.ActivityCompat.requestPermissions;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.model.AppInfo;
import app.util2.AppUtils;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.firebase.analytics.FirebaseAnalytics;

import in.appbox.Activities.MainActivity.MainActivity;
import in.appbox.Activities.MainActivity.MainActivityPresenter;
import in.appbox.R;

import java.util.ArrayList;

public class AppListAdapter extends RecyclerView.Adapter<AppListAdapter.AppViewHolder> {

    /**
     * Kept as passed in, not copied, so the caller's changes appear on the next notify or rebind.
     */
    private final ArrayList<AppInfo> apps;
    /**
     * Built once in the constructor and passed to every banner's loadAd.
     */
    private final AdRequest adRequest;
    /**
     * One layout params object is reused for every banner, so the BELOW rule set on one bind is
     * still set on the next.
     */
    private final RelativeLayout.LayoutParams adLayoutParams;
    /**
     * Serves as the context for dialogs, menus, preferences and banners, and as the activity that
     * starts intents and requests permissions.
     */
    private final MainActivity activity;
    private MainActivityPresenter listener;
    /**
     * Holds the latest save dialog so its button handlers can dismiss it; each confirmSave call
     * replaces it.
     */
    private AlertDialog alertDialog;
    public AppListAdapter(MainActivity activity, ArrayList<AppInfo> apps, FirebaseAnalytics analytics, MainActivityPresenter listener) {
        this.activity = activity;
        this.apps = apps;
        this.listener = listener;
        this.adRequest = new AdRequest.Builder().build();
        adLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    }


    /**
     * Looks up the row's views once per inflated row; adView stays null until a banner is attached
     * to this row and is set back to null when that banner is removed.
     */
    static class AppViewHolder extends RecyclerView.ViewHolder {
        private TextView nameView;
        private TextView sizeView;
        private ImageView iconView;
        private ImageView shareView;
        private ImageView deleteView;
        private ImageView optionsView;
        private LinearLayout rowLayout;
        private RelativeLayout parentLayout;
        private View spacerView;
        private AdView adView;

        AppViewHolder(View view) {
            super(view);
            nameView = view.findViewById(R.id.appNameTV);
            sizeView = view.findViewById(R.id.appSizeTV);
            iconView = view.findViewById(R.id.imageIV);
            shareView = view.findViewById(R.id.shareIV);
            deleteView = view.findViewById(R.id.deleteIV);
            optionsView = view.findViewById(R.id.optionsIV);
            rowLayout = view.findViewById(R.id.linearLayout);
            parentLayout = view.findViewById(R.id.parentLayout);
            spacerView = view.findViewById(R.id.view);
        }
    }

    /**
     * YES dismisses the dialog and hands the package to exportApkQuiet, while NO only dismisses
     * it. A row tap reaches this only when write storage permission is already granted.
     */
    private void confirmSave(String packageName) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.AlertDialogTheme);
        builder.setMessage("Do you want to save this app ?");
        builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                alertDialog.dismiss();
                listener.exportApkQuiet(packageName);
            }
        });
        builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                alertDialog.dismiss();
            }
        });
        alertDialog = builder.create();
        alertDialog.show();

    }

    private void showAppMenu(View v, final String packageName, final int position) {
        PopupMenu popup = new PopupMenu(activity, v);
        popup.getMenuInflater().inflate(R.menu.popup_menu, popup.getMenu());
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.open:
                        // The launch intent is null when the package has no launchable activity,
                        // and the else branch then opens the market details page for it.
                        // FLAG_ACTIVITY_NEW_TASK is added in both branches.
                        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(packageName);
                        if (intent != null) {
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        }else{
                            intent = new Intent(Intent.ACTION_VIEW);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.setData(Uri.parse("market://details?id=" + packageName));
                        }

                        activity.startActivity(intent);
                        break;
                    // Saves at once, without the confirmation dialog that a row tap shows.
                    case R.id.save:
                        listener.exportApkQuiet(packageName);
                        break;
                }
                return false;
            }
        });
        popup.show();
    }


    /**
     * The Allow button sends the same request, with code 100, that a row tap sends when no
     * rationale is due. Granting does not save anything, so the user has to tap the row again.
     */
    private void showStoragePermissionRationale() {

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);

        alertDialogBuilder.setMessage("App Saver needs access to save this app, allow this and tap again to save");

        alertDialogBuilder.setNegativeButton("Allow", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface arg0, int arg1) {
                alertDialogBuilder.create().dismiss();
                requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 100);
            }
        });

        alertDialogBuilder.setPositiveButton("Deny", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface arg0, int arg1) {
                alertDialogBuilder.create().dismiss();
            }
        });

        alertDialogBuilder.show();

    }

    /**
     * Saves the package name and position under "details" in private preferences, each with its
     * own apply. It then opens the system uninstall screen for "package:<name>" with request code
     * 1 and also puts both values on the intent as extras.
     */
    private void uninstallApp(final String packageName, final int position) {
        SharedPreferences sharedPref = activity.getSharedPreferences("details", Context.MODE_PRIVATE);
        sharedPref.edit().putString("package_name", packageName).apply();
        sharedPref.edit().putInt("position", position).apply();
        Intent i = new Intent(Intent.ACTION_DELETE);
        i.setData(Uri.parse("package:" + packageName));
        i.putExtra("package", packageName);
        i.putExtra("position",position);
        activity.startActivityForResult(i, 1);

    }

    /**
     * Clears any old banner first and adds a new one for ad items. It then fills the icon, name
     * and size and sets four click handlers, each of which holds this app and this bind-time
     * position.
     */
    @Override

    public void onBindViewHolder(AppViewHolder appViewHolder, int adapterPosition) {
        final AppInfo app = apps.get(adapterPosition);

        // A rebound row drops the banner of its last bind first, so banners never stack.
        if (appViewHolder.adView != null) {
            appViewHolder.parentLayout.removeView(appViewHolder.adView);
            // The banner is destroyed as well as detached before its reference is dropped.
            appViewHolder.adView.destroy();
            appViewHolder.adView = null;
            // Hiding the spacer again stops a row that is no longer an ad from showing a gap where
            // the banner was.
            appViewHolder.spacerView.setVisibility(View.GONE);
        }

        if(app.isAd()) {
            AppUtils.logError("isad","true" + "-"+adapterPosition);

            AdView adView = new AdView(activity);

            adView.setAdSize(AdSize.SMART_BANNER);

            // The ad unit alternates by parity: positions 0, 2 and 4 use the first unit, and 1, 3
            // and 5 use the second.
            if(adapterPosition%2 == 0) {
                adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
            }else {
                adView.setAdUnitId("ca-app-pub-0000000000000000/1111111111");
            }

            adView.loadAd(adRequest);

            // Each banner request is logged as an "AdRequest" analytics event that carries the
            // unit id it used.
            Bundle params = new Bundle();
            params.putString("AdUnitId", adView.getAdUnitId());
            FirebaseAnalytics.getInstance(activity).logEvent("AdRequest", params);

            // Places the banner below the spacer inside parentLayout, and makes the spacer visible
            // to leave room for it.
            adLayoutParams.addRule(RelativeLayout.BELOW, appViewHolder.spacerView.getId());
            appViewHolder.spacerView.setVisibility(View.VISIBLE);
            appViewHolder.parentLayout.addView(adView, adLayoutParams);
            appViewHolder.adView = adView;

        }

        appViewHolder.iconView.setImageDrawable(app.getAppIcon());
        appViewHolder.nameView.setText(app.getName());
        long size = app.getSize();
        // getSize gives whole megabytes: 0 shows the less-than-1 MB string, and 25 shows "25 MB".
        appViewHolder.sizeView.setText(size < 1 ? activity.getString(R.string.less_than_1mb) : app.getSize() + " MB");
        appViewHolder.rowLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without WRITE_EXTERNAL_STORAGE, the rationale dialog opens if the system asks
                // for one, and otherwise the permission is requested with code 100. The save
                // dialog opens only when the permission is already granted, so the tap that asks
                // for permission never saves.
                if (ContextCompat.checkSelfPermission(activity, WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

                    if (ActivityCompat.shouldShowRequestPermissionRationale(activity, WRITE_EXTERNAL_STORAGE)) {
                        showStoragePermissionRationale();
                    } else {
                        requestPermissions(activity, new String[]{WRITE_EXTERNAL_STORAGE}, 100);
                    }

                } else {
                    confirmSave(app.getPackageName());
                }
            }
        });

        appViewHolder.shareView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sharing hands the package to exportApk with no permission check and no
                // confirmation.
                listener.exportApk(app.getPackageName());
            }
        });
        appViewHolder.deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes the position captured when the row was bound, not the holder's current
                // adapter position.
                uninstallApp(app.getPackageName(),adapterPosition);
            }
        });
        appViewHolder.optionsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAppMenu(view, app.getPackageName(),adapterPosition);
            }
        });
    }

    /**
     * Every view type inflates the same row layout, and attaching it to the parent is left to
     * RecyclerView.
     */
    @Override

    public AppViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from
                (viewGroup.getContext()).inflate(R.layout.app_list_single_row,
                viewGroup, false);

        return new AppViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return apps.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    // Every position is reported as its own view type.
    @Override
    public int getItemViewType(int position) {
        // RecyclerView pools holders by view type, so a holder built for one position is only
        // handed back for a position that reports the same number.
        return position;
    }


}
