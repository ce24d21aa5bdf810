/*
 * Backs a grid or list of picked images, plus one extra cell at the end that shows the add-picture
 * drawable. Each BitmapBean in the caller's list becomes an image cell. Its delete icon is shown
 * or hidden by the flag set through setlsShowDelete. Tapping that icon removes the bean from the
 * same list object and refreshes the view.
 */
package com.dallerio.appointment.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.dallerio.appointment.bean.BitmapBean;
import com.dallerio.jzUserPhone.R;

import java.util.List;

public class AppointImageAddAdapter extends BaseAdapter{

    private List<BitmapBean> list;
    private Context context;
    private ImageView mImageView;
    private boolean isShowDelete;
    LayoutInflater layoutInflater;
    private ImageView showdelete;

    public AppointImageAddAdapter(Context context, List<BitmapBean> list) {
        super();
        this.context = context;
        this.list=list;
        layoutInflater= LayoutInflater.from(context);

    }

    public void setlsShowDelete(Boolean isShowDelete){
        this.isShowDelete=isShowDelete;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {

        // The extra row is the add tile. With 2 beans the count is 3: positions 0 and 1 show
        // bitmaps and position 2 shows the add icon.
        return list.size()+1;
    }

    @Override
    public Object getItem(int position) {
       
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {

        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

                // A new row is inflated on every call and convertView is not reused, so mImageView
                // and showdelete point at the most recently built row.
                View view = layoutInflater.inflate(R.layout.appoint_add_image_activity_item, null);
        mImageView = (ImageView) view.findViewById(R.id.appoint_add_image_item);
        showdelete = (ImageView)view.findViewById(R.id.appoint_add_image_delete);

        if (position<list.size()) {
            mImageView.setImageBitmap(list.get(position).getBitmap());
            showdelete.setVisibility(isShowDelete?View.VISIBLE:View.GONE);
        }else {
            mImageView.setBackgroundResource(R.drawable.icon_addpic_unfocused);
        }

        showdelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removing a bean shifts the later beans down by one. The refresh rebuilds every
                // row, so each listener gets its new position.
                list.remove(position);
                notifyDataSetChanged();
            }
        });

        return view;
    }
}
