/*
 * Feeds a list of station name strings into single-text rows of the item_station_forpop layout,
 * reusing recycled rows through a ViewHolder stored in each row's tag.
 */
package com.galrorio.net.main.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galrorio.net.lyghbj.R;

import java.util.List;

public class StationAdapter extends BaseAdapter
{
    private Context ctx;
    
    private Fragment fragment;
    
    private List<String> stations;
    
    private LayoutInflater inflater;
    
    public StationAdapter(Context ctx, Fragment fragment, List<String> stations)
    {
        this.ctx = ctx;
        this.fragment = fragment;
        this.stations = stations;
        inflater = LayoutInflater.from(this.ctx);
    }
    
    @Override
    public int getCount()
    {
        // A null list gives zero rows.
        return stations != null ? stations.size() : 0;
    }
    
    @Override
    public String getItem(int position)
    {
        // Null for a null list or for a position at or past the end.
        return stations != null && stations.size() > position
                ? stations.get(position) : null;
    }
    
    @Override
    public long getItemId(int position)
    {
        // All rows share id 0.
        return 0;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder viewHolder;
        if (convertView == null)
        {
            // Inflated without a parent, so the root's XML layout params are not applied.
            convertView = inflater.inflate(R.layout.item_station_forpop, null);
            viewHolder = new ViewHolder();
            viewHolder.stationNameTV = (TextView) convertView
                    .findViewById(R.id.stationNameTV);
            // The holder is stored in the tag so a recycled row skips the lookup.
            convertView.setTag(viewHolder);
        }
        else
        {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        String station = getItem(position);
        // A null station name leaves a recycled row showing its previous text.
        if (station != null)
        {
            viewHolder.stationNameTV.setText(station);
        }
        return convertView;
    }
    
    private static class ViewHolder
    {
        TextView stationNameTV;
    }
}
