/*
 * Builds a side-menu view holding a category list backed by CategoryAdapter; the class holds the
 * view rather than being a View, and getView returns the same inflated tree on every call.
 * Inflating with a null root drops the layout root's parameters, so the container it is added to
 * supplies them.
 */
package com.talnodex.ttec.custom.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.talnodex.ttec.R;
import com.talnodex.ttec.adapter.CategoryAdapter;

public class LeftMenuView implements AdapterView.OnItemClickListener {
    private ListView lvAllCategory;
    private CategoryAdapter categoryAdapter;
    private View view;
    public LeftMenuView(Context context) {
        view = LayoutInflater.from(context).inflate(R.layout.back_view,null);
        lvAllCategory = (ListView) view.findViewById(R.id.lvAllCategory);
        categoryAdapter = new CategoryAdapter(context);
        lvAllCategory.setAdapter(categoryAdapter);
        lvAllCategory.setOnItemClickListener(this);
    }
    public View getView(){
        return view;
    }
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        
    }
}
