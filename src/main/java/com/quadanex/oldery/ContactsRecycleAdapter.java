/*
 * Adapts a list of ContactsInfo into grid cells showing a photo and a name. Tapping a cell opens
 * ContactsOptionsActivity with that contact's id. A new click listener is attached on every bind
 * and captures the contact at that position. Because of this, a recycled holder opens the contact
 * it currently shows, never the one it showed before.
 */
package com.quadanex.oldery;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quadanex.oldery.contacts.ContactsInfo;
import com.quadanex.oldery.contacts.ContactsOptionsActivity;

import java.util.List;

/**
 * Grid of starred contacts: photo, or the contact icon when it loads nothing, and name; a tap
 * opens the contact's options, as the rows of ContactsActivity do.
 */
public class ContactsRecycleAdapter extends RecyclerView.Adapter<ContactsRecycleAdapter.ViewHolder> {

    Context context;
    List<ContactsInfo> contacts;

    public ContactsRecycleAdapter(Context context, List<ContactsInfo> contacts, int columns) {
        this.context = context;
        this.contacts = contacts;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView photo;
        TextView name;

        ViewHolder(View view) {
            super(view);
            photo = view.findViewById(R.id.photo);
            name = view.findViewById(R.id.name);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.contacts_grid_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final ContactsInfo contactsInfo = contacts.get(position);
        // If the URI loads nothing, the ImageView is left with no drawable, and the check below
        // swaps in the fallback icon. A null URI also clears the image, so contacts without a
        // photo get the fallback as well.
        holder.photo.setImageURI(contactsInfo.getDisplayPhoto());
        if (holder.photo.getDrawable() == null) {
            holder.photo.setImageResource(R.drawable.ic_action_contact);
        }
        holder.name.setText(contactsInfo.getDisplayName());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, ContactsOptionsActivity.class);
                // Each tap builds a new intent from the captured contact, so the id sent is the
                // one bound at this position, even after the holder has been reused.
                intent.putExtra("CONTACTID", contactsInfo.getContactId());
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return contacts.size();
    }
}
