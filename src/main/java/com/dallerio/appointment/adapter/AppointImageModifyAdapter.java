/*
 * Same image grid as the add adapter, but for editing an existing record. Beans with a server id
 * are loaded from the download endpoint, beans without one show their in-memory bitmap, and a
 * trailing cell shows the add icon. Deleting a bean that came from the server first appends its id
 * to the caller-supplied deleteList, so the caller can tell which stored images were dropped.
 */
package com.dallerio.appointment.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.dallerio.appointment.bean.MedicalRecordImgBean;
import com.dallerio.common.Constant;
import com.dallerio.jzUserPhone.R;
import com.dallerio.util.ImageUtil;
import com.dallerio.util.StringUtil;

import java.util.List;

/**
 * 描述：预约挂号修改时，如果是刚刚选择的图片那么直接显示图片，如果是下载的则进行下载 然后加载
 */

public class AppointImageModifyAdapter extends BaseAdapter {
    private List<MedicalRecordImgBean> list;
    private Context context;
    private ImageView mImageView;
    private boolean isShowDelete;
    LayoutInflater layoutInflater;
    private ImageView showdelete;
    /**
     * Shared with the caller. Only ids of images that already exist on the server are added here.
     */
    private List<String> deleteList;

    private String downLoadFile = "/downloadComplaint";


    public AppointImageModifyAdapter(Context context, List<MedicalRecordImgBean> list,List<String> deleteList) {
        super();
        this.context = context;
        this.list = list;
        layoutInflater = LayoutInflater.from(context);
        this.deleteList=deleteList;

    }

    public void setlsShowDelete(Boolean isShowDelete) {
        this.isShowDelete = isShowDelete;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // One extra add-picture cell follows the beans, so 3 beans give 4 rows.
        return list.size() + 1;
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

        View view = layoutInflater.inflate(R.layout.appoint_add_image_activity_item, null);
        mImageView = (ImageView) view.findViewById(R.id.appoint_add_image_item);
        showdelete = (ImageView)view.findViewById(R.id.appoint_add_image_delete);

        if (position<list.size()) {
            if(StringUtil.notEmpty(list.get(position).getId())){
                // With id "7" the URL becomes Constant.SERVER_ROOT + "/downloadComplaint?id=7".
                String url=Constant.SERVER_ROOT+downLoadFile+"?id="+list.get(position).getId();
                ImageUtil.loadImage(mImageView,url,context);
            }else{
                mImageView.setImageBitmap(list.get(position).getBitmap());
            }

            showdelete.setVisibility(isShowDelete?View.VISIBLE:View.GONE);
        }else {
            mImageView.setBackgroundResource(R.drawable.icon_addpic_unfocused);
        }

        showdelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The id is read before the bean is removed, so it belongs to the bean being
                // deleted. Newly picked images with no id are just dropped from the list.
                if(StringUtil.notEmpty(list.get(position).getId())){
                    deleteList.add(list.get(position).getId());
                }
                list.remove(position);
                notifyDataSetChanged();
            }
        });

        return view;
    }
   
}
