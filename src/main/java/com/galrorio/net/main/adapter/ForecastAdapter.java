/*
 * Binds a list of AirInfoItem values to rows of the item_forecast layout for a list view. getCount
 * and getItem guard against a null list. getView reuses recycled rows through a ViewHolder kept in
 * each row's tag, and fills the level image, time, AQI-with-level text and main pollutant text
 * from the item at the position.
 */
package com.galrorio.net.main.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galrorio.net.lyghbj.R;
import com.galrorio.net.main.vo.AirInfoItem;

import java.util.List;

public class ForecastAdapter extends BaseAdapter
{
    private Context ctx;
    
    private Fragment fragment;
    
    /**
     * Held by reference and read on every getCount and getItem call, so its current contents
     * decide which rows show.
     */
    private List<AirInfoItem> airinfos;
    
    private LayoutInflater inflater;
    
    public ForecastAdapter(Context ctx, Fragment fragment,
            List<AirInfoItem> airinfos)
    {
        this.ctx = ctx;
        this.fragment = fragment;
        this.airinfos = airinfos;
        inflater = LayoutInflater.from(this.ctx);
    }
    
    @Override
    public int getCount()
    {
        // A null list gives zero rows rather than an exception.
        return airinfos != null ? airinfos.size() : 0;
    }
    
    @Override
    public AirInfoItem getItem(int position)
    {
        // Returns null for a null list or for a position at or past the end; getView then leaves
        // the row as it was.
        return airinfos != null && airinfos.size() > position ? airinfos.get(position) : null;
    }
    
    @Override
    public long getItemId(int position)
    {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder viewHolder;
        // A fresh row is inflated and its four child views are looked up once. A recycled row
        // reuses the holder stored in its tag, which avoids repeating the findViewById calls.
        if (convertView == null)
        {
            // Inflated with no parent, so the root layout params from the XML are not applied to
            // the row.
            convertView = inflater.inflate(R.layout.item_forecast, null);
            viewHolder = new ViewHolder();
            viewHolder.forecastImg = (ImageView) convertView.findViewById(R.id.forecastImg);
            viewHolder.forecastDateTV = (TextView) convertView.findViewById(R.id.forecastDateTV);
            viewHolder.forecastLevelTV = (TextView) convertView.findViewById(R.id.forecastLevelTV);
            viewHolder.mainFoulsTV = (TextView) convertView.findViewById(R.id.mainFoulsTV);
            convertView.setTag(viewHolder);
        }
        else
        {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        AirInfoItem item = getItem(position);
        // With no item, a recycled row keeps the text and image it showed before.
        if (item != null)
        {
            String level = item.getKqzl();
            // A null level becomes empty so the equals checks and the label text never see null.
            // It matches no level, and the label ends in "（）".
            level = level == null ? "" : level;
            // Levels other than these six show no image, so a recycled row drops the one it showed.
            if ("优".equals(level))
            {
                viewHolder.forecastImg.setImageResource(R.drawable.background_you);
            }
            else if ("良".equals(level))
            {
                viewHolder.forecastImg.setImageResource(R.drawable.background_liang);
            }
            else if ("轻度污染".equals(level))
            {
                viewHolder.forecastImg.setImageResource(R.drawable.background_qingdu);
            }
            else if ("中度污染".equals(level))
            {
                viewHolder.forecastImg.setImageResource(R.drawable.background_zhongdu);
            }
            else if ("重度污染".equals(level))
            {
                viewHolder.forecastImg.setImageResource(R.drawable.background_zhongdu2);
            }
            else if ("严重污染".equals(level))
            {
                viewHolder.forecastImg.setImageResource(R.drawable.background_yanzhong);
            }
            else
            {
                viewHolder.forecastImg.setImageDrawable(null);
            }
            viewHolder.forecastDateTV.setText(item.getTime());
            // Builds "AQI（level）" with full-width brackets. For example, AQI "85" and level 良 give
            // "85（良）". A null AQI shows as "null".
            viewHolder.forecastLevelTV.setText(item.getAqi() + "（" + level + "）");
            viewHolder.mainFoulsTV.setText(item.getZywrw());
        }
        return convertView;
    }
    
    private static class ViewHolder
    {
        ImageView forecastImg;
        
        TextView forecastDateTV;
        
        TextView forecastLevelTV;
        
        TextView mainFoulsTV;
    }
}
