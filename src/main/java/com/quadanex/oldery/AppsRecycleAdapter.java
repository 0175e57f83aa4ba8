/*
 * Binds a list of AppsInfo entries into grid cells and wires each cell to launch its package when
 * tapped. Label visibility is read once, in the constructor, from config row 1, so the setting
 * stays fixed for the adapter's lifetime and a change needs a new adapter. onBindViewHolder sets
 * the icon, label, visibility, tag, blink state and click listener on every bind. It has to,
 * because RecyclerView reuses holders and any state left unset would carry over from the
 * previously bound app.
 */
package com.quadanex.oldery;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quadanex.oldery.apps.AppsInfo;
import com.quadanex.oldery.bbdd.dataaccess.ConfigDataAccess;
import com.quadanex.oldery.bbdd.domain.ConfigDomain;

import java.util.ArrayList;

/**
 * Grid of favourite apps: icon, label when config row 1 shows favourite labels, and a tap that
 * launches the app. Each cell's rootLinearLayout is tagged with the package name, which
 * AppsFragment.blinkApp looks for.
 */
public class AppsRecycleAdapter extends RecyclerView.Adapter<AppsRecycleAdapter.ViewHolder> {

    Context context;
    ArrayList<AppsInfo> apps;
    boolean labelsVisible;

    public AppsRecycleAdapter(Context context, ArrayList<AppsInfo> apps, int columns) {
        this.context = context;
        this.apps = apps;
        ConfigDomain configDomain = new ConfigDomain();
        configDomain.id = 1;
        // getItem takes a domain object whose only field set is the id used as the lookup key, and
        // returns the stored row. A null result, when no row exists, leaves labels hidden through
        // the check on the next line.
        configDomain = new ConfigDataAccess(context).getItem(configDomain);
        labelsVisible = configDomain != null && configDomain.appsFavLabelsVisible;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        OlderyLinearLayout rootLinearLayout;
        ImageView icon;
        TextView label;

        ViewHolder(View view) {
            super(view);
            rootLinearLayout = view.findViewById(R.id.rootLinearLayout);
            icon = view.findViewById(R.id.icon);
            label = view.findViewById(R.id.label);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.apps_grid_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final AppsInfo app = apps.get(position);
        holder.icon.setImageDrawable(app.icon);
        holder.label.setText(app.label);
        holder.label.setVisibility(labelsVisible ? View.VISIBLE : View.GONE);
        // The tag is reset on every bind because a recycled holder still carries the previous
        // app's package name.
        holder.rootLinearLayout.setTag(app.name.toString());
        // Both branches are needed: a recycled cell that was blinking for an earlier app has to be
        // stopped explicitly.
        if (app.blink) {
            holder.rootLinearLayout.starBlink();
        } else {
            holder.rootLinearLayout.stopBlink();
        }
        holder.rootLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The launch intent is resolved from the package name at tap time, not at bind
                // time, so it reflects what is installed when the user taps.
                context.startActivity(context.getPackageManager().getLaunchIntentForPackage(app.name.toString()));
            }
        });
    }

    @Override
    public int getItemCount() {
        return apps.size();
    }
}
