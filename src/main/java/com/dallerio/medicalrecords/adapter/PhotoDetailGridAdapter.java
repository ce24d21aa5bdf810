/*
 * Read-only grid of medical-record images. Each cell shows the item's in-memory bitmap when it has
 * one, and otherwise fetches the image from the server by its smdId through Picasso. getCount
 * treats a null list as empty.
 */
package com.dallerio.medicalrecords.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.dallerio.jzUserPhone.R;
import com.dallerio.updatephoto.bean.ImageItem;
import com.dallerio.util.NaNN;
import com.dallerio.util.PropertiesUtil;

import java.util.List;

/**
 * 查看病历图片：只读的图片网格，服务器上的图片按smdId加载
 */
public class PhotoDetailGridAdapter extends BaseAdapter {
    private List<ImageItem> list;
    private Context mcontext;

    public PhotoDetailGridAdapter(List<ImageItem> list, Context mcontext) {
        super();
        this.list = list;
        this.mcontext = mcontext;
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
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
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = LayoutInflater.from(mcontext).inflate(R.layout.item_published_grida_detail, null);
        ImageView img = (ImageView) view.findViewById(R.id.item_grida_image);
        ImageItem im = list.get(position);
        if (im.getBitmap() != null) {
            img.setImageBitmap(im.getBitmap());
        } else if (NaNN.isNotNull(im.getSmdId())) {
            StringBuffer url = new StringBuffer();
            // With smdId 42 the URL is SERVER_ROOT followed by
            // /medicalRecord.do?verbId=findImgByID&id=42&deviceType=android&contentType=image/png.
            url.append(PropertiesUtil.getProperty("SERVER_ROOT")).append("/medicalRecord.do");
            url.append("?verbId=findImgByID").append("&id=").append(im.getSmdId());
            url.append("&deviceType=").append("android");
            url.append("&contentType=image/png");
            // Picasso loads the image asynchronously and decodes it to 100x100 with a centre crop.
            // It shows the default photo while loading and again if the load fails.
            Picasso.with(mcontext)
                    .load(url.toString())
                    .resize(100, 100)
                    .centerCrop()
                    .placeholder(R.drawable.tj_default_photos)
                    .error(R.drawable.tj_default_photos)
                    .into(img);
        }
        return view;
    }
}
