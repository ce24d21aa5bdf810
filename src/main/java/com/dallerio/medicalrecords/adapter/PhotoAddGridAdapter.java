/*
 * Shows a grid of photo items for a medical record and picks an image source for each item: a
 * server image fetched by document id, a drawable resource or a local file, each loaded through
 * Picasso with a shared placeholder. A delete mark on each cell is shown only while isShowDelecte
 * is set. Items without a server id are dropped at once, both from the adapter list and from the
 * Bimp.mapList bucket keyed by the item's codevalue. Items with an id are first deleted on the
 * server by deleteSmd and are removed locally only on a success reply.
 */
package com.dallerio.medicalrecords.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.dallerio.basic.bean.json.ReJson;
import com.dallerio.common.Constant;
import com.dallerio.jzUserPhone.R;
import com.dallerio.updatephoto.bean.ImageItem;
import com.dallerio.updatephoto.util.Bimp;
import com.dallerio.util.HttpGetDataTask;
import com.dallerio.util.JsonUtils;
import com.dallerio.util.NaNN;
import com.dallerio.util.PropertiesUtil;
import com.dallerio.util.StringUtil;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PhotoAddGridAdapter extends BaseAdapter {
    private List<ImageItem> list;
    private Context mcontext;
    /**
     * The setter does not refresh the grid, so callers must call notifyDataSetChanged for cells
     * already shown to change.
     */
    private boolean isShowDelecte;

    public boolean isShowDelecte() {
        return isShowDelecte;
    }

    public void setShowDelecte(boolean isShowDelecte) {
        this.isShowDelecte = isShowDelecte;
    }

    public PhotoAddGridAdapter(List<ImageItem> list, Context mcontext) {
        super();
        this.list = list;
        this.mcontext = mcontext;
    }

    @Override
    public int getCount() {

        // A null list counts as zero items instead of failing.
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Each call inflates a fresh cell, so the click listener below is bound to this cell's
        // position alone.
        View view = LayoutInflater.from(mcontext).inflate(R.layout.item_published_grida_add, null);
        ImageView img = (ImageView) view.findViewById(R.id.item_grida_image);
        ImageView delImg = (ImageView) view.findViewById(R.id.delete_markView);
        ImageItem im = list.get(position);
        String imagePath = im.getImagePath();


        // The server branch is chosen only when the item has no in-memory bitmap, no local path
        // and a non-empty server id. For id 42 the URL is SERVER_ROOT +
        // /medicalRecord.do?verbId=findImgByID&id=42&deviceType=android&contentType=image/png.
        if (im.getBitmap() == null && NaNN.isNull(imagePath) && NaNN.isNotNull(im.getSmdId())) {
            StringBuffer url = new StringBuffer();
            url.append(PropertiesUtil.getProperty("SERVER_ROOT")).append("/medicalRecord.do");
            url.append("?verbId=findImgByID").append("&id=").append(im.getSmdId());
            url.append("&deviceType=").append("android");
            url.append("&contentType=image/png");
            Picasso.with(mcontext)
                    .load(url.toString())
                    .resize(100, 100)
                    .centerCrop()
                    .placeholder(R.drawable.tj_default_photos)
                    .error(R.drawable.tj_default_photos)
                    .into(img);
        } else {
            // A non-zero resource id takes precedence over a local path; if neither is set, the
            // image view keeps what the layout supplies. Network and file images are cropped to
            // 100x100, while resources are not.
            if (im.getResId() != 0) {
                Picasso.with(mcontext)
                        .load(im.getResId())
                        .placeholder(R.drawable.tj_default_photos)
                        .error(R.drawable.tj_default_photos)
                        .into(img);
            } else if (NaNN.isNotNull(imagePath)) {
                Picasso.with(mcontext)
                        .load(new File(imagePath))
                        .resize(100, 100)
                        .centerCrop()
                        .placeholder(R.drawable.tj_default_photos)
                        .error(R.drawable.tj_default_photos)
                        .into(img);
            }
        }

        if (isShowDelecte) {
            delImg.setVisibility(View.VISIBLE);
        } else {
            delImg.setVisibility(View.GONE);
        }

        // The item is looked up again at click time by the captured position, so it reflects the
        // list as it stands when clicked.
        delImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImageItem im = list.get(position);
                // Items carrying a server id need a server delete first; local-only items are
                // removed straight away.
                if (im.getSmdId() != null) {
                    deleteSmd(im);
                } else {
                    list.remove(im);
                    // The item is also removed from its codevalue bucket in Bimp.mapList so that
                    // both collections keep holding the same items.
                    Bimp.mapList.get(im.codevalue).remove(im);
                    notifyDataSetChanged();
                }
            }
        });
        return view;
    }

    /**
     * 删除就诊单
     */
    private void deleteSmd(final ImageItem im) {

        // These are the request parameters for the server delete; this URL uses
        // Constant.HTTP_SERVER rather than the SERVER_ROOT property used for image loading.
        Map<String, String> map = new HashMap<String, String>();
        map.put("smdId", im.getSmdId());
        map.put("verbId", "deleteSMDById");
        map.put("deviceType", "android");
        final String httpUrl = Constant.HTTP_SERVER + "/medicalRecord.do";
        // HttpGetDataTask runs the request and hands the response text to onPostExecute, where an
        // empty result is reported as a failure.
        new HttpGetDataTask(httpUrl, map) {

            @Override
            protected void onPreExecute() {
            }

            @Override
            protected void onPostExecute(String result) {

                if (StringUtil.isEmpty(result)) {
                    Toast.makeText(mcontext, "删除失败！", Toast.LENGTH_LONG).show();
                } else {
                    ReJson reJson = JsonUtils.fromJson(result, ReJson.class);
                    if (reJson != null && !reJson.getFlag().equals("1")) {
                        Toast.makeText(mcontext, "删除成功！", Toast.LENGTH_LONG).show();
                        // Local removal happens only on this path, so a failed server delete
                        // leaves the item in the grid.
                        list.remove(im);
                        Bimp.mapList.get(im.codevalue).remove(im);
                        notifyDataSetChanged();
                    } else {
                        Toast.makeText(mcontext, "删除失败！", Toast.LENGTH_LONG).show();
                    }
                }
            }
        }.execute();
    }

    public List<ImageItem> getList() {
        return list;
    }

    public void setList(List<ImageItem> list) {
        this.list = list;
    }

}
