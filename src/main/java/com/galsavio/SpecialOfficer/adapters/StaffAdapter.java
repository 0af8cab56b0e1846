/*
 * Binds a list of staff records to RecyclerView rows showing name, designation, phone number and a
 * round-cropped photo. onCreateViewHolder inflates the staffdetails row, and MyHolder looks up its
 * views once. onBindViewHolder then fills those views for each position, using "N/A" text or a
 * default icon when a field is empty. Tapping the photo opens the image in an external viewer, and
 * tapping the number opens the dialer with it. The list and context given to the constructor are
 * shared by every bind and by getItemCount.
 */
package com.galsavio.SpecialOfficer.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.common.SessionManager;
import com.galsavio.SpecialOfficer.R;
import com.galsavio.SpecialOfficer.models.StaffList;
import com.galsavio.SpecialOfficer.utils.SuperUtils;
import com.facebook.drawee.backends.pipeline.Fresco;

import java.util.List;

public class StaffAdapter extends RecyclerView.Adapter<StaffAdapter.MyHolder> {

    private List<StaffList> contactList;
    private SessionManager session;
    private Context context;

    /**
     * The list is held by reference, so later changes to it are seen by the next bind and by
     * getItemCount.
     */
    public StaffAdapter(List<StaffList> contactList, Context context) {
        this.contactList = contactList;

        session = new SessionManager(context);

        try {
            this.context = context;
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

    }

    @Override
    public MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        Fresco.initialize(parent.getContext());
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.staffdetails, parent, false);
        return new MyHolder(view);
    }


    @Override
    public void onBindViewHolder(MyHolder holder, int position) {

        final StaffList staff = contactList.get(position);


        // Both typefaces are loaded from the app's assets on every bind; the name gets the regular
        // weight and the designation gets the medium weight.
        Typeface myTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/cera_pro_regular.ttf");
        Typeface myTypeface1 = Typeface.createFromAsset(context.getAssets(), "fonts/cera_pro_medium.ttf");


        // TextUtils.isEmpty treats both null and "" as empty, so either one gives the "N/A"
        // placeholder; designation and contact follow the same rule below.
        if(!TextUtils.isEmpty(staff.name))
        {
            holder.name.setText(staff.name);
        }
        else{
            holder.name.setText("N/A");
        }

        if(!TextUtils.isEmpty(staff.designation))
        {
            holder.profile.setText(staff.designation);
        }
        else{
            holder.profile.setText("N/A");
        }

        if(!TextUtils.isEmpty(staff.contact))
        {
            holder.phone.setText( staff.contact);
        }
        else{
            holder.phone.setText( "N/A");
        }

        holder.name.setTypeface(myTypeface);
        holder.profile.setTypeface(myTypeface1);
        holder.phone.setTypeface(SuperUtils.setNumberFont(context));

        // For a non-empty image string, Glide loads it center-cropped and then circle-cropped;
        // otherwise the bundled user icon is set, which also replaces a photo left over from a
        // recycled row.
        if(!TextUtils.isEmpty(staff.image))
        {

            RequestOptions requestOptions = new RequestOptions();
            requestOptions.centerCrop();
            requestOptions.circleCrop();


            Glide.with(context)
                    .load(Uri.parse(staff.image))
                    .apply(requestOptions).into(holder.photo);
        }
        else
        {
            holder.photo.setImageResource(R.drawable.user_icon);
        }

        Uri buri = Uri.parse(staff.image);

        // The listener checks the same image string again, so a row without an image ignores taps.
        holder.photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!TextUtils.isEmpty(staff.image))
                {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setDataAndType(buri,"image/*");
                    context.startActivity(intent);
                }
            }
        });


        // ACTION_DIAL with a tel: URI only fills the number into the dialer; it does not place the
        // call.
        holder.phone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(Intent.ACTION_DIAL);
                intent.setData(Uri.parse("tel:" + staff.contact.toString()));
                context.startActivity(intent);
            }
        });

    }

    @Override
    public int getItemCount() {
        return contactList.size();
    }

    public static class MyHolder extends RecyclerView.ViewHolder {

        TextView name,phone,location,mail,profile;
        ImageView  photo;
        ImageButton imgcall,imgmail,imglocation;

        /**
         * Views are found once for each inflated row and reused every time the row is rebound.
         */
        public MyHolder(View view) {
            super(view);

            name = (TextView) view.findViewById(R.id.name);
            phone = (TextView) view.findViewById(R.id.phone);
            profile = (TextView)view.findViewById(R.id.profile);
            photo = (ImageView) view.findViewById(R.id.image);

        }
    }

}
