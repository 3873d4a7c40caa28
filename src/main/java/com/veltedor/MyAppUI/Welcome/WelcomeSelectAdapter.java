/*
 * Adapts the organization list to ListView rows that show each organization's logo and name. Row
 * views are inflated once and then reused through convertView, so each call rebinds both the
 * logo's visibility and the title.
 */
package com.veltedor.MyAppUI.Welcome;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.veltedor.MyAppAPI.Models.ImageAsset;
import com.veltedor.MyAppAPI.Models.Organization;
import com.veltedor.MyAppUI.R;
import com.veltedor.MyAppUI.Utilities.GlideApp;

import java.util.List;

class WelcomeSelectAdapter extends BaseAdapter
{
    private List<Organization> organizations;
    private Context context;
    private LayoutInflater inflater=null;

    WelcomeSelectAdapter(Context context, List<Organization> organizations) {

        this.context = context;
        this.organizations = organizations;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }
    @Override
    public int getCount() {
        return this.organizations.size();
    }
    @Override
    public Object getItem(int position) {
        return this.organizations.get(position);
    }
    @Override
    public long getItemId(int position) {
        // The position doubles as the row id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row still holds the previous organization's logo and visibility, which is why
        // both branches below set visibility explicitly.
        View v = convertView;
        if (v == null)
            v = inflater.inflate(R.layout.activity_welcome_select_list_item, parent, false);

        ImageView  imageViewLogo;
        imageViewLogo = v.findViewById(R.id.logoImageView);

        ImageAsset imageAsset = this.organizations.get(position).logo;
        if (imageAsset == null) {
            // Unlike GONE, INVISIBLE keeps the logo's space in the row layout.
            imageViewLogo.setVisibility(View.INVISIBLE);
        }
        else {
            imageViewLogo.setVisibility(View.VISIBLE);
            // Uses the context given to the constructor, which WelcomeSelectActivity supplies as
            // the application context.
            GlideApp.with(context)
                    .asBitmap()
                    .load(imageAsset.getAbsoluteUrlString(300, 300))
                    .into(imageViewLogo);
        }




        TextView textTitle = v.findViewById(R.id.textTitle);
        textTitle.setText(this.organizations.get(position).name);

        return v;

    }
}
