/*
 * Supplies grid cells that each show one document photo, decoded from a string held on the
 * document into a bitmap. Cells are reused through a ViewHolder kept as the view tag, and only the
 * holder's image view is filled in.
 */
package com.dallerio.medicalrecords.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dallerio.jzUserPhone.R;
import com.dallerio.medicalrecords.bean.SelfMedicalDocument;
import com.dallerio.util.ImageUtil;
import com.dallerio.util.NaNN;
import com.dallerio.util.Utils;

import java.util.List;

public class MedicalRecordGridViewAdapter extends BaseAdapter {

    protected ImageLoader imageLoader = ImageLoader.getInstance();

    protected DisplayImageOptions options;

    private List<SelfMedicalDocument> listData;
    private Context mContext;

    public MedicalRecordGridViewAdapter(List<SelfMedicalDocument> listData,
                                        Context mContext) {
        super();
        this.listData = listData;
        this.mContext = mContext;
    }

    public List<SelfMedicalDocument> getListData() {
        return listData;
    }

    @Override
    public int getCount() {
        return listData.size();
    }

    @Override
    public Object getItem(int position) {
        return listData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("ViewHolder")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // On a cell's first use, inflate it, look up the image view once and attach the holder as
        // the tag, so later reuses skip findViewById.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.medicalrecord_gridview_adapter, null);
            holder = new ViewHolder();
            holder.imageView = (ImageView) convertView
                    .findViewById(R.id.photoImg);
            holder.position = position;
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Forces the cell visible on every bind, whatever visibility a reused view was left with.
        convertView.setVisibility(View.VISIBLE);

        SelfMedicalDocument smd = listData.get(position);
        String photo = smd.getPhotoPath();
        // The image is cleared before decoding so a recycled cell never keeps the previous
        // document's photo when this document has none or its photo fails to decode.
        holder.imageView.setImageDrawable(null);
        if (NaNN.isNotNull(photo)) {
            // photo data arrives hex-encoded
            byte[] photoByte = Utils.hex2byte(photo);
            Bitmap bitMap = ImageUtil.getBitmapFromByte(photoByte);
            // A null decode result, like a missing photo, leaves the image view empty.
            if (bitMap != null) {
                holder.imageView.setImageBitmap(bitMap);
            }
        }
        return convertView;
    }

    /**
     * Caches per-cell lookups; only imageView and position are assigned here, and position records
     * the index at which the cell was first created.
     */
    static class ViewHolder {
        ImageView imageView;
        ImageView deleteImage;
        TextView textView;
        int position;
    }
}
