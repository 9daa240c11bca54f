/*
 * Binds a LinkedList of BoundedMaterialList rows to a ListView, each row's viewType picking one of
 * five layouts: a three-cell free or paid grid, a single downloaded entry, or a free or paid
 * header. getView inflates a layout and builds a RowHolder only when no recycled view is given,
 * then rebinds cells on every call. Pictures and delete buttons are tagged so the click listeners
 * can find the material again. Progress arrives through updateItemProgress, which patches the
 * matching MaterialInfo in place and throttles redraws through RefreshTask on the handler created
 * with the adapter.
 */
package com.renvozo.facemytest1.MaterialsCenter;

import android.content.Context;
import android.graphics.Point;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvozo.facemytest1.R;
import com.renvozo.util.log.Logger;
import com.renvozo.widget.MtRoundnessProgress;

import java.util.LinkedList;

public class MaterialAdapter extends BaseAdapter {

    /**
     * Time of the last click seen by isRapidClick, shared by both click listeners through this
     * adapter.
     */
    private long lastClickTime;
    private Context context;

    /**
     * Raw list of BoundedMaterialList rows; null means no rows, and both click listeners read it
     * directly.
     */
    LinkedList items = null;
    MaterialActionListener listener;
    Handler handler = new Handler();
    /**
     * Set by RefreshTask after each redraw; updateItemProgress measures its 500 ms spacing from
     * this value.
     */
    long lastUpdateTime;
    Runnable refreshTask = new RefreshTask(this);

    public MaterialAdapter(Context context) {
        this.context = context;
    }

    /**
     * 防止触发快速点击事件如双击
     */
    final boolean isRapidClick() {
        // Any click within 600 ms of the previous one is rapid, and the timestamp moves even on
        // rejected clicks. Taps at t, t+400 and t+800 are rejected after the first because each
        // gap is 400 ms; a tap at t+1400 passes with a 600 ms gap.
        boolean isRapid = false;
        synchronized (this) {
            if (System.currentTimeMillis() - lastClickTime < 600) {
                isRapid = true;
            }
            lastClickTime = System.currentTimeMillis();
            return isRapid;
        }
    }

    /**
     * Copies progress, flags and signature from a freshly read material onto the first displayed
     * entry with the same material id, then schedules a redraw; an id with no match changes
     * nothing.
     */
    public void updateItemProgress(MaterialInfo dbMaterial) {
        if (items == null) {
            return;
        }

        // The walk holds the list's monitor, so only code that also locks items is kept out while
        // it runs.
        synchronized (items) {
            for (BoundedMaterialList materialList : (LinkedList<BoundedMaterialList>) items) {
                if (materialList.items == null) {
                    continue;
                }

                for (Object element : materialList.items) {
                    MaterialInfo material = (MaterialInfo) element;
                    if (dbMaterial.getMaterialId() == material.getMaterialId()) {
                        material.setProgress(dbMaterial.getProgress());
                        material.setFlags(dbMaterial.getFlags());
                        material.setSignature(dbMaterial.getSignature());

                        // refresh the UI at most once every 500 ms
                        long ms = 500 - (System.currentTimeMillis() - lastUpdateTime);
                        // Removing the pending task first keeps at most one redraw queued. If the
                        // last redraw was 200 ms ago, ms is 300 and the redraw waits 300 ms. If it
                        // was 700 ms ago, ms is -200 and the redraw is posted at once.
                        handler.removeCallbacks(refreshTask);
                        if (ms <= 0) {
                            handler.post(refreshTask);
                        } else {
                            handler.postDelayed(refreshTask, ms);
                        }
                        // Stops at the first match, so an id that appears in two rows updates only
                        // the first.
                        return;
                    }
                }
            }
        }
    }

    public void setActionListener(MaterialActionListener listener) {
        this.listener = listener;
    }

    /**
     * Replaces the whole row list and redraws; null gives an empty list through getCount.
     */
    public void setItems(LinkedList items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Each row declares its own layout type, which must lie in 0..4 to fit getViewTypeCount.
     */
    @Override
    public int getItemViewType(int position) {
        BoundedMaterialList list = (BoundedMaterialList) items.get(position);
        return list.viewType;
    }

    @Override
    public int getViewTypeCount() {
        // Covers view types 0 to 4 as handled in getView.
        return 5;
    }

    /**
     * Header rows (types 3 and 4) need no binding, so their holder stays null.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup viewgroup) {
        RowHolder row = null;
        MaterialInfo item = null;
        BoundedMaterialList rowItems = (BoundedMaterialList) items.get(position);
        int viewType = getItemViewType(position);

        // Layout and holders are built only for new views. The ListView hands back recycled views
        // of the same view type, so the tag holder matches the layout.
        if (convertView == null) { // all view types init
            Logger.debug("gwtest", "convertView == null");
            switch (viewType) {
                case 0: // free row
                case 1: { // paid row
                    if (viewType == 0) {
                        convertView = View.inflate(context, R.layout.material_list_free, null);
                    } else {
                        convertView = View.inflate(context, R.layout.material_list_charge, null);
                    }
                    row = new RowHolder(this);
                    // 1st item
                    View subItem1 = convertView.findViewById(R.id.sub_item_1);
                    GridItemHolder g1 = new GridItemHolder(this);
                    g1.itemView = subItem1;
                    g1.picture = ((ImageView) subItem1.findViewById(R.id.gridItem_pic));
                    g1.picture.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    // All three cells share one listener, which tells them apart by the Point tag
                    // set during binding.
                    g1.picture.setOnClickListener(itemClickListener);
                    g1.enlargeIcon = ((ImageView) subItem1.findViewById(R.id.gridItem_enlarge));
                    g1.titleView = ((TextView) subItem1.findViewById(R.id.gridItem_title));
                    g1.titleView.setSelected(true);
                    // Free and paid rows differ only in layout and title color.
                    if (viewType == 1) {
                        g1.titleView.setTextColor(0xFFAC7019);
                    } else {
                        g1.titleView.setTextColor(0xFF727272);
                    }
                    g1.progressBar = (MtRoundnessProgress) subItem1.findViewById(R.id.gridItem_bar);
                    row.items[0] = g1;

                    // 2nd item
                    View subItem2 = convertView.findViewById(R.id.sub_item_2);
                    GridItemHolder g2 = new GridItemHolder(this);
                    g2.itemView = subItem2;
                    g2.picture = ((ImageView) subItem2.findViewById(R.id.gridItem_pic));
                    g2.picture.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    g2.picture.setOnClickListener(itemClickListener);
                    g2.enlargeIcon = ((ImageView) subItem2.findViewById(R.id.gridItem_enlarge));
                    g2.titleView = ((TextView) subItem2.findViewById(R.id.gridItem_title));
                    g2.titleView.setSelected(true);
                    if (viewType == 1) {
                        g2.titleView.setTextColor(0xFFAC7019);
                    } else {
                        g2.titleView.setTextColor(0xFF727272);
                    }
                    g2.progressBar = (MtRoundnessProgress) subItem2.findViewById(R.id.gridItem_bar);
                    row.items[1] = g2;

                    // 3rd item
                    View subItem3 = convertView.findViewById(R.id.sub_item_3);
                    GridItemHolder g3 = new GridItemHolder(this);
                    g3.itemView = subItem3;
                    g3.picture = ((ImageView) subItem3.findViewById(R.id.gridItem_pic));
                    g3.picture.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    g3.picture.setOnClickListener(itemClickListener);
                    g3.enlargeIcon = ((ImageView) subItem3.findViewById(R.id.gridItem_enlarge));
                    g3.titleView = ((TextView) subItem3.findViewById(R.id.gridItem_title));
                    g3.titleView.setSelected(true);
                    if (viewType == 1) {
                        g3.titleView.setTextColor(0xFFAC7019);
                    } else {
                        g3.titleView.setTextColor(0xFF727272);
                    }
                    g3.progressBar = (MtRoundnessProgress) subItem3.findViewById(R.id.gridItem_bar);
                    row.items[2] = g3;
                }
                break;
                case 3: { // free header
                    convertView = View.inflate(context, R.layout.material_list_title_free, null);
                }
                break;
                case 4: { // paid header
                    convertView = View.inflate(context, R.layout.material_list_title_charge, null);
                }
                break;
                case 2: { // downloaded
                    convertView = View.inflate(context, R.layout.material_list_downloaded, null);
                    row = new RowHolder(this);
                    // 1st item
                    GridItemHolder g1 = new GridItemHolder(this);
                    g1.picture = ((ImageView) convertView.findViewById(R.id.gridItem_pic));
                    g1.picture.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    g1.titleView = ((TextView) convertView.findViewById(R.id.gridItem_title));
                    g1.titleView.setSelected(true);
                    // Downloaded rows get no picture listener; they react only to the delete
                    // button, and itemView, enlargeIcon and progressBar stay null.
                    g1.deleteButton = ((Button) convertView.findViewById(R.id.gridItem_del));
                    g1.deleteButton.setOnClickListener(deleteClickListener);
                    row.items[0] = g1;
                }
                break;
                default:
                    break;
            }

            // Header views get a null tag, which the binding switch below never reads.
            convertView.setTag(row); // all view types set holder
        } else {
            row = (RowHolder) convertView.getTag();
        }

        // init sub-views
        switch (viewType) {
            case 0:
            case 1: {
                // maxSize cells are walked; those past the row's actual item count are hidden.
                for (int i = 0; i < rowItems.maxSize; ++i) {
                    if (i < rowItems.items.size()) { // enable item

                        GridItemHolder holder = row.items[i];
                        holder.itemView.setVisibility(View.VISIBLE);

                        item = (MaterialInfo) rowItems.items.get(i);
                        // Row index as x and cell index as y, read back by ItemClickListener.
                        holder.picture.setTag(new Point(position, i));
                        if (listener != null) {
                            listener.loadImage(item.getThumbUrl(), holder.picture);
                        }
                        holder.titleView.setText(item.getTitle());
                        if (item.isDownloaded()) {
                            holder.enlargeIcon.setImageResource(R.drawable.material_list_downed);
                            holder.progressBar.setVisibility(View.INVISIBLE);

                        } else {
                            // The limited-free badge takes precedence over limited-time.
                            // setImageResource(0) clears any badge left from a recycled cell.
                            if (item.isLimitedFree()) {
                                holder.enlargeIcon.setImageResource(R.drawable.material_list_limit_free);
                            } else if (item.isLimitedTime()) {
                                holder.enlargeIcon.setImageResource(R.drawable.material_list_limit_time);
                            } else {
                                holder.enlargeIcon.setImageResource(0);
                            }
                            // 如果是豁免或者正在进度条
                            if (item.isExempt() ||
                                    item.getProgress() > 0 && item.getProgress() <= 100) {
                                // The bar shows when the item is exempt or the progress lies
                                // between 1 and 100. For example, 0 or 101 hides it unless the
                                // item is exempt.
                                holder.progressBar.setProgress(item.getProgress());
                                holder.progressBar.setVisibility(View.VISIBLE);
                            } else {
                                holder.progressBar.setVisibility(View.INVISIBLE);
                                // Resetting to 0 keeps a recycled cell from showing an old value
                                // when it next becomes visible.
                                holder.progressBar.setProgress(0);
                            }
                        }
                    } else { // hide unused GridItem instances
                        // INVISIBLE rather than GONE keeps the unused cell's space in the row
                        // layout.
                        View itemView = row.items[i].itemView;
                        itemView.setVisibility(View.INVISIBLE);
                    }
                }
            }
            break;
            case 2: {
                GridItemHolder holder = row.items[0];
                item = (MaterialInfo) rowItems.items.get(0);
                holder.titleView.setText(item.getTitle());
                if (listener != null) {
                    listener.loadImage(item.getThumbUrl(), holder.picture);
                }
                // Row position for DeleteClickListener, which looks up the row and takes its only
                // material.
                holder.deleteButton.setTag(Integer.valueOf(position));
            }
            break;
            default:
                break;
        }

        return convertView;
    }

    /**
     * One instance of each listener serves every row; both are created when the adapter is
     * constructed.
     */
    private View.OnClickListener deleteClickListener = new DeleteClickListener(this);
    private View.OnClickListener itemClickListener = new ItemClickListener(this);
}
