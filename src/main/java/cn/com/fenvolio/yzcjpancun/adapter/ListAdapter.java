/*
 * Shows a list of ListModel items in rows built from the layout id given to the constructor,
 * putting each item's name and value into two text views. The value view is enabled only when the
 * item is editable. Each newly inflated row keeps its looked-up text views in a holder stored as
 * its tag, so a recycled row skips the id lookups.
 */
package cn.com.fenvolio.yzcjpancun.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import cn.com.fenvolio.yzcjpancun.R;
import cn.com.fenvolio.yzcjpancun.model.ListModel;

import java.util.List;

public class ListAdapter extends ArrayAdapter<ListModel> {

    private int resourceId;

    public ListAdapter(Context context, int textViewResId, List<ListModel> objects) {
        super(context, textViewResId, objects);
        resourceId=textViewResId;
    }

    public View getView(int position, View convertView, ViewGroup parent){
        ListModel listModel=getItem(position);
        View view;
        ViewHolder mViewHolder;
        if (convertView==null){
            view=LayoutInflater.from(getContext()).inflate(resourceId,null);
            mViewHolder=new ViewHolder();
            mViewHolder.tvName=view.findViewById(R.id.tv_name);
            mViewHolder.tvValue=view.findViewById(R.id.tv_value);
            view.setTag(mViewHolder);
        }else{
            view=convertView;
            mViewHolder=(ViewHolder) view.getTag();
        }
        mViewHolder.tvName.setText(listModel.getName());
        mViewHolder.tvValue.setText(listModel.getValue());
        // This runs on every bind, recycled or not, so a reused row never keeps the enabled state
        // of the item it showed before.
        mViewHolder.tvValue.setEnabled(listModel.getIsEditable());
        return view;
    }

    class ViewHolder
    {
        TextView tvName;
        TextView tvValue;
    }
}
