/*
 * Supplies the rows of the news list and picks a row view for each event by its newsFeedType:
 * Twitter and Instagram have their own views, and every other type uses NewsView. A recycled
 * convertView is reused only when it is of the class that type needs; otherwise a new row is
 * inflated. Clicks on a generic row's description go back to the owning NewsFragment.
 */
package com.veltedor.MyAppUI.News;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.veltedor.MyAppAPI.Models.NewsEvent;
import com.veltedor.MyAppUI.R;

import java.util.List;

class NewsArrayAdapter extends ArrayAdapter<NewsEvent> {

    /**
     * Static and replaced each time an adapter is built, so every instance inflates with the
     * context of the most recently built one.
     */
    private static LayoutInflater inflater = null;
    private NewsFragment newsFragment;

    NewsArrayAdapter(Context context, int resource, List<NewsEvent> objects, NewsFragment newsFragment) {
        super(context, resource, objects);
        this.newsFragment = newsFragment;

        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    void updateData(List<NewsEvent> data){
        // The list is emptied before the new items are added; a null list leaves the adapter empty
        // and still notifies the views.
        clear();
        if(data == null) {
            notifyDataSetChanged();
            return;
        }
        for (NewsEvent newsEvent : data) {
            add(newsEvent);
        }
        notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        NewsEvent currentEvent = getItem(position);

        switch(currentEvent.newsFeedType){
            // Java matches the Twitter and Instagram cases whatever their order, so this default
            // branch handles only the other feed types, even though it comes first.
            default:{
                NewsView itemView = (convertView instanceof NewsView) ?
                        (NewsView)convertView : (NewsView) inflater.inflate(
                        R.layout.fragment_news_news_view, parent, false);
                itemView.configCell(getItem(position), newsFragment);

                TextView descriptionTextView = itemView.findViewById(R.id.descriptionTextView);
                // A fresh listener is set on every bind, so a recycled row forwards clicks for the
                // event it now shows.
                descriptionTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        newsFragment.onItemClicked(itemView);
                    }
                });

                return itemView;
            }
            case Twitter:{

                NewsTwitterView itemView = (convertView instanceof NewsTwitterView) ?
                        (NewsTwitterView)convertView : (NewsTwitterView) inflater.inflate(
                        R.layout.fragment_news_twitter_view, parent, false);
                itemView.configCell(getItem(position), newsFragment.getActivity());
                return itemView;
            }
            case Instagram:{

                NewsInstagramView itemView = (convertView instanceof NewsInstagramView) ?
                        (NewsInstagramView)convertView : (NewsInstagramView) inflater.inflate(
                        R.layout.fragment_news_instagram_view, parent, false);
                itemView.configCell(getItem(position), newsFragment.getActivity());
                return itemView;
            }
        }
    }
}
