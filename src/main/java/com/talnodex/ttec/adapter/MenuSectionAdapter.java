/*
 * Feeds a sectioned list of dishes. Each section has a header row of cuisine category chips from
 * typeNumList and a run of dish rows from cuisList at the same section index, so the two outer
 * lists must line up by section. Dish rows show the title, author, a level badge, the dish photo
 * and the author's avatar, all loaded through the shared ImageLoader with the option sets built in
 * initOptions. Tapping a row opens the dish detail screen. Tapping the avatar opens the author's
 * page, or the login screen when logged out, and tapping a chip opens that category's list screen.
 */
package com.talnodex.ttec.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talnodex.ttec.ConfigInfo;
import com.talnodex.ttec.R;
import com.talnodex.ttec.activity.LoginActivity;
import com.talnodex.ttec.activity.MenuDetailActivity;
import com.talnodex.ttec.activity.MenuListActivity;
import com.talnodex.ttec.activity.person.UserDomainActivity;
import com.talnodex.ttec.custom.view.SectionAdapter;
import com.talnodex.ttec.model.Cuisine;
import com.talnodex.ttec.model.Dishes;
import com.talnodex.ttec.utils.UrlHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class MenuSectionAdapter extends SectionAdapter {

    /**
     * Used both to inflate row and header layouts and to start every activity launched from a
     * click.
     */
    private Context mContext;
    private LayoutInflater inflater;
    /**
     * Outer index is the section and inner index the row; numberOfRows, getRowView and getRowItem
     * index it without bounds checks, so every section below numberOfSections must have an inner
     * list.
     */
    private List<List<Dishes>> cuisList;
    /**
     * One inner list of categories per section, read by getSectionHeaderView with the same section
     * index as cuisList.
     */
    private List<List<Cuisine>> typeNumList;
    private ImageLoader loader ;
    private DisplayImageOptions options;
    private DisplayImageOptions headOptions;

    public MenuSectionAdapter(Context context, List<List<Dishes>> cuisList,List<List<Cuisine>> typeNumList) {

        mContext = context;
        inflater = LayoutInflater.from(context);
        this.cuisList = cuisList;
        this.typeNumList = typeNumList;
        initOptions();
    }

    /**
     * Only swaps the reference; nothing here triggers a redraw.
     */
    public void setCuisList(List<List<Dishes>> cuisList) {
        this.cuisList = cuisList;
    }

    public void setTypeNumList(List<List<Cuisine>> typeNumList) {
        this.typeNumList = typeNumList;
    }

    /**
     * The two option sets differ only in placeholder: dish photos fall back to the default dish
     * image and avatars to the default head image, for loading, empty URI and failure alike. Both
     * cache in memory and on disk and decode as RGB_565.
     */
    private void initOptions() {

        loader = ImageLoader.getInstance();
        options = new DisplayImageOptions.Builder()
                .showStubImage(R.mipmap.default_dishes)
                .showImageForEmptyUri(R.mipmap.default_dishes)
                .showImageOnFail(R.mipmap.default_dishes).cacheInMemory()
                .cacheOnDisc().bitmapConfig(Bitmap.Config.RGB_565).build();
        
        headOptions = new DisplayImageOptions.Builder()
        			.showStubImage(R.mipmap.default_head)
        			.showImageForEmptyUri(R.mipmap.default_head)
        			.showImageOnFail(R.mipmap.default_head).cacheInMemory()
        			.cacheOnDisc().bitmapConfig(Bitmap.Config.RGB_565).build();

    }

    @Override
    public int numberOfSections() {
        return (cuisList == null) ? 0 : cuisList.size();
    }

    @Override
    public int numberOfRows(int section) {
        // A section of -1 is read as section 0, so that value yields the first section's row count
        // instead of an index error.
        section = (section == -1) ? 0 : section;
        return cuisList.get(section).size();
    }

    @Override
    public boolean hasSectionHeaderView(int section) {
        return true;
    }

    @Override
    public View getRowView(final int section, int row, View convertView,
                           ViewGroup parent) {

        ViewHolder holder = null;

        // A recycled row carries its ViewHolder in its tag, so the findViewById lookups run only
        // when a row is first inflated.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(
                    R.layout.layout_dishes_item, null);
            holder.llDishedItem = (LinearLayout) convertView
                    .findViewById(R.id.llDishedItem);
            holder.ivHead = (ImageView) convertView
                    .findViewById(R.id.ivHead);
            holder.ivDishes = (ImageView) convertView
                    .findViewById(R.id.ivDishes);
            holder.ivLevel = (ImageView) convertView
                    .findViewById(R.id.ivLevel);
            holder.tvUsername = (TextView) convertView
                    .findViewById(R.id.tvUsername);
            holder.tvDishesName = (TextView) convertView
                    .findViewById(R.id.tvDishesName);
            holder.ivDivide = (ImageView) convertView
                    .findViewById(R.id.ivDivide);
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final Dishes dishes = cuisList.get(section).get(row);
        holder.tvDishesName.setText(dishes.getTitle());
        holder.tvUsername.setText(dishes.getUserName());
        // The level badge shows only when getGroupMaster is non-zero.
        if(dishes.getGroupMaster()==0){
        	holder.ivLevel.setVisibility(View.GONE);
        }else{
        	holder.ivLevel.setVisibility(View.VISIBLE);
        }
        // The dish photo URL is a fixed image base followed by the raw picture value, while the
        // avatar URL is built by UrlHelper.
        loader.displayImage("http://img.host.example:80/image/"+dishes.getPicture(),
                holder.ivDishes, options);
        
        loader.displayImage(UrlHelper.getImageUrl(dishes.getUserIcon()), holder.ivHead, headOptions);
        
        // Listeners are set again on every bind so that a recycled row does not keep the previous
        // dish captured in its closure.
        holder.ivHead.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The user counts as logged out when the user id is 0 or the session id is empty;
				// otherwise the domain page receives the dish author's id as "domainId".
				if (ConfigInfo.getInstance().getUserId() == 0L  || "".equals(ConfigInfo.getInstance().getSessionId())) {
					Intent intent = new Intent(mContext, LoginActivity.class);
					mContext.startActivity(intent);
				}else{
					Intent domainIntent = new Intent(mContext, UserDomainActivity.class);
					domainIntent.putExtra("domainId", dishes.getUserId());
					mContext.startActivity(domainIntent);
				}
				
			}
        	
        });
        // The divider is hidden under the last row of each section: with 3 rows, row 2 hides it
        // while rows 0 and 1 show it.
        if(row==(cuisList.get(section).size()-1)){
        	holder.ivDivide.setVisibility(View.GONE);
        }else{
        	holder.ivDivide.setVisibility(View.VISIBLE);
        }

        holder.llDishedItem.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext,
                        MenuDetailActivity.class);
                Bundle bd = new Bundle();
                // The whole Dishes object is passed as a Serializable extra under "dishes".
                bd.putSerializable("dishes", dishes);
                intent.putExtras(bd);
                mContext.startActivity(intent);
            }
        });

        return convertView;
    }

    @Override
    public Object getRowItem(int section, int row) {
        return cuisList.get(section).get(row);
    }

    @Override
    public int getSectionHeaderViewTypeCount() {
        return 1;
    }

    @Override
    public int getSectionHeaderItemViewType(int section) {
        // Any int modulo 1 is 0, so every header uses view type 0, which matches the single header
        // type count above.
        return section % 1;
    }

    @Override
    public View getSectionHeaderView(final int section, View convertView,
                                     ViewGroup parent) {

        // convertView is not reused here; each call inflates a new header and adds one chip per
        // Cuisine in this section's list.
        View view = inflater.inflate(R.layout.layout_header_view, null);
        LinearLayout llHeaderView = (LinearLayout) view
                .findViewById(R.id.llHeaderView);
        for (int i = 0; i < typeNumList.get(section).size(); i++) {
            View v = inflater.inflate(R.layout.header_view_item,
                    null);
            TextView tvCuis = (TextView)v.findViewById(R.id.tvCategory);
            final Cuisine cuis = typeNumList.get(section).get(i);
            // Copied into a final local so the click listener sees this chip's index.
            final int position = i;
            tvCuis.setText(cuis.getName());
            tvCuis.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent it = new Intent(mContext,
                            MenuListActivity.class);
                    Bundle bd = new Bundle();
                    bd.putLong("userId", ConfigInfo
                            .getInstance().getUserId());
                    // A null entry still opens the list screen, with a substitute Cuisine that has
                    // id 0 and a fixed name.
                    if (cuis==null) {
                    	Cuisine cuisine=new Cuisine();
                    	cuisine.setCuisId(0L);
                    	cuisine.setName("家常菜");
                    	bd.putSerializable("cuis", cuisine);
					}else {
						bd.putSerializable("cuis", cuis);
					}
                    
                    // The flat position counts four chips per section: section 2, chip 1 gives
                    // 2*4+1 = 9.
                    bd.putInt("position", section*4+position);
                    it.putExtras(bd);
                    mContext.startActivity(it);
                }
            });
            llHeaderView.addView(v);

        }
        return view;

    }

    @Override
    public void onRowItemClick(AdapterView<?> parent, View view,
                               int section, int row, long id) {
        // Only delegates to SectionAdapter; row taps are handled by the listener on llDishedItem.
        super.onRowItemClick(parent, view, section, row, id);

    }

    /**
     * Holds the row's child views between binds, stored in the row's tag.
     */
    class ViewHolder {
        public LinearLayout llDishedItem;
        public ImageView ivDishes;
        public ImageView ivHead;
        public ImageView ivLevel;
        public TextView tvUsername;
        public TextView tvDishesName;
        public ImageView ivDivide;

    }

}
