/*
 * Shows suggested apps, drawing each AppAd as either an app row or an ad row according to its isAd
 * flag. getItemViewType maps that flag to type 0 for ads and 1 for apps, onCreateViewHolder
 * inflates the matching layout, and onBindViewHolder casts the holder back by the same type. App
 * rows load their icon from a URL, and a tap logs an analytics event and then opens the app's
 * link.
 */
package app.adapters;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.model.AppAd;
import app.util2.AppUtils;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import in.appbox.R;

import java.util.ArrayList;

public class SuggestedAppsAdapter extends RecyclerView.Adapter {

    private final Context context;
    private final ArrayList<AppAd> apps;
    /**
     * Used to log click events on app rows.
     */
    private FirebaseAnalytics analytics;

    public SuggestedAppsAdapter(Context context, ArrayList<AppAd> apps, FirebaseAnalytics analytics) {
        this.context = context;
        this.apps = apps;
        this.analytics = analytics;
    }

    @Override
    public int getItemCount() {
        return apps.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (apps.get(position).isAd())
            return 0;
        else
            return 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // Switches on the holder's own type, which is the type onCreateViewHolder built it for, so
        // each cast matches the class made for that type.
        switch (viewHolder.getItemViewType()) {
            case 0:
                NativeAdViewHolder nativeAdViewHolder = (NativeAdViewHolder) viewHolder;
                nativeAdViewHolder.bindNativeAd(apps.get(position));
                break;
            case 1:
                SuggestedAppViewHolder suggestedAppViewHolder = (SuggestedAppViewHolder) viewHolder;
                suggestedAppViewHolder.bindApp(apps.get(position));
                break;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case 0: {
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.suggested_native_ad_layout, parent, false);
                return new NativeAdViewHolder(view);
            }
            case 1: {
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.suggested_app_layout_single_row, parent, false);
                return new SuggestedAppViewHolder(view);
            }
            // Any other type falls back to the app row layout and holder.
            default: {
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.suggested_app_layout_single_row, parent, false);
                return new SuggestedAppViewHolder(view);
            }
        }
    }

    class SuggestedAppViewHolder extends RecyclerView.ViewHolder {

        private final TextView nameView;
        private final ImageView iconView;
        private final RelativeLayout parentLayout;

        SuggestedAppViewHolder(View view) {
            super(view);
            nameView = view.findViewById(R.id.appNameTV);
            iconView = view.findViewById(R.id.imageViewIV);
            parentLayout = view.findViewById(R.id.parentsRL);
        }

        void bindApp(final AppAd app) {
            // Picasso shows the app icon as a placeholder until the image at getAppPicUrl is
            // loaded into iconView.
            RequestCreator request = Picasso.get().load(app.getAppPicUrl());
            request.placeholder(R.mipmap.icon);
            request.into(iconView);
            nameView.setText(app.getName());

            parentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The click logs a "suggestedApps" event with the app's name before opening
                    // getAppLink.
                    Bundle params = new Bundle();
                    params.putString("appClick", app.getName());
                    analytics.logEvent("suggestedApps", params);

                    AppUtils.openUrl(context, app.getAppLink());
                }
            });
        }
    }

    class NativeAdViewHolder extends RecyclerView.ViewHolder {
        private final TextView titleView;

        NativeAdViewHolder(View view) {
            super(view);

            titleView = view.findViewById(R.id.appNameTV);
            ImageView imageView = view.findViewById(R.id.imageViewIV);
            RelativeLayout parentLayout = view.findViewById(R.id.parentsRL);
        }

        /**
         * An ad row shows only the item's name.
         */
        void bindNativeAd(AppAd ad) {
            titleView.setText(ad.getName());
        }
    }
}
