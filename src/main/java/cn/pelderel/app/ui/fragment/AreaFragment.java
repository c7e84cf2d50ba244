/*
 * Shows the districts of one floor, or every district of one room type when no floor is given, as
 * a three-column pull-to-refresh grid read from the local DistrictDao. The fragment arguments fix
 * the floor and a list of sibling fragments, and onCreate opens the DAO session that initView and
 * every later reload read through. Tapping a cell opens that district's equipment list. A long
 * press offers two actions: pinning, which writes the flag and reloads the siblings, and deletion,
 * which sends a delete-room command and removes the local row only once the reply is OK. Every
 * reload refills the single list the adapter was built on and then notifies the adapter.
 */
package cn.pelderel.app.ui.fragment;

import android.app.AlertDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import cn.pelderel.app.AppContext;
import cn.pelderel.app.R;
import cn.pelderel.app.adapter.AreaAdapter;
import cn.pelderel.app.api.protocol.ConnectKit;
import cn.pelderel.app.api.protocol.core.OperaterType;
import cn.pelderel.app.api.protocol.core.generator.CMDCreatorKit;
import cn.pelderel.app.api.protocol.core.handler.chain.CallBackChainWrapper;
import cn.pelderel.app.api.protocol.core.handler.chain.ICallBackChain;
import cn.pelderel.app.api.protocol.core.resolve.CMDResult;
import cn.pelderel.app.bean.District;
import cn.pelderel.app.common.StringUtils;
import cn.pelderel.app.common.ThemeManager;
import cn.pelderel.app.common.UIHelper;
import cn.pelderel.app.dao.DaoSession;
import cn.pelderel.app.dao.DistrictDao;
import cn.pelderel.app.widget.pulltorefresh.PullToRefreshBase;
import cn.pelderel.app.widget.pulltorefresh.PullToRefreshGridView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AreaFragment extends Fragment implements Serializable, Parcelable {

    private PullToRefreshGridView pullToRefreshGridView;

    private GridView dragGridView;
    /**
     * The adapter keeps this exact list object; getDataList appends into it and returns it, so
     * reassigning the field after a reload still leaves the same instance in place.
     */
    private ArrayList<District> listGridView = new ArrayList<District>();

    private AreaAdapter areaAdapter = null;

    private DaoSession daoSession;

    /**
     * Zero makes getDataList use the room-type query; any other value is the parent id whose
     * districts are listed.
     */
    private long floor_id = 0;

    /**
     * Sibling fragments passed in the arguments; setDistrictTop casts its first two entries to
     * AreaFragment and reloads both.
     */
    private ArrayList<Fragment> fragments = null;


    public AreaFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before onCreateView, since initView queries through this session.
        daoSession = AppContext.getDaoSession(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View viewRoom = LayoutInflater.from(getActivity()).inflate(
                R.layout.common_gridview_fragment, null);
        getActivity().setTheme(
                new ThemeManager(getActivity()).getCurrentTheme(getActivity().getWindow()));
        // Requires arguments carrying "floor_id" and the serialized "fragments" list; both are
        // read before the grid is built.
        Bundle bundle = getArguments();
        floor_id = bundle.getLong("floor_id");
        fragments = (ArrayList<Fragment>) bundle.getSerializable("fragments");
        initView(viewRoom);
        return viewRoom;
    }

    private void initView(View view) {
        pullToRefreshGridView = (PullToRefreshGridView) view
                .findViewById(R.id.category_gridview);
        // Only pull-down refresh stays active; loading more at the bottom is turned off for both
        // pulling and scrolling.
        pullToRefreshGridView.setPullLoadEnabled(false);
        pullToRefreshGridView.setScrollLoadEnabled(false);
        // The list is emptied before getDataList appends the query rows, so the first load never
        // duplicates entries.
        listGridView.clear();
        listGridView = getDataList();
        areaAdapter = new AreaAdapter(getActivity(), listGridView,
                R.layout.category_gridview_item);
        dragGridView = pullToRefreshGridView.getRefreshableView();
        dragGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        dragGridView.setNumColumns(3);
        dragGridView.setPadding(0, 8, 0, 0);
        dragGridView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        dragGridView.setVerticalScrollBarEnabled(false);
        dragGridView.setFadingEdgeLength(0);
        dragGridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        dragGridView.setAdapter(areaAdapter);
        dragGridView
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        Adapter adapter = parent.getAdapter();
                        District district = (District) adapter.getItem(position);
                        UIHelper.showAreaEquipmentList(getActivity(), district);

                    }
                });
        // Returning true consumes the long press, so the plain item click does not also open the
        // equipment list.
        dragGridView
                .setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

                    @Override
                    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                        Adapter adapter = parent.getAdapter();
                        District district = (District) adapter.getItem(position);
                        operateDialog(district);
                        return true;
                    }
                });
        pullToRefreshGridView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {
                    @Override
                    public void onPullDownToRefresh(
                            PullToRefreshBase<GridView> refreshView) {
                        // The reload runs synchronously on the UI thread, so the refresh header
                        // can be closed straight after it.
                        setLastUpdateTime(pullToRefreshGridView);
                        updateFragment();
                        pullToRefreshGridView.onPullDownRefreshComplete();
                    }

                    @Override
                    public void onPullUpToRefresh(
                            PullToRefreshBase<GridView> refreshView) {

                    }
                });

    }

    private void operateDialog(final District district) {
        // The dialog is shown first and its window is then given the operate layout; the four text
        // views are looked up in that layout.
        final AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
        dialog.show();
        Window window = dialog.getWindow();
        window.setContentView(R.layout.operate_dialog);
        window.findViewById(R.id.ll_operate_top).setVisibility(View.VISIBLE);
        TextView tvTop = (TextView) window.findViewById(R.id.tv_operate_top);
        TextView tvDistinguish = (TextView) window.findViewById(R.id.tv_operate_distinguish);
        TextView tvEdit = (TextView) window.findViewById(R.id.tv_operate_edit);
        TextView tvDelete = (TextView) window.findViewById(R.id.tv_operate_delete);

        // A null Top counts as not pinned, so the label offers pinning; a true Top offers
        // cancelling it.
        boolean isTop = (null != district.getTop() && district.getTop()) ? true : false;
        tvTop.setText(isTop ? R.string.operate_top_cancel : R.string.operate_top);
        tvTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                setDistrictTop(district);
            }
        });

        // The distinguish and edit entries only close the dialog.
        tvDistinguish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        tvEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        tvDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                showDialogPrompt(district);
            }
        });
    }

    /**
     * Asks for confirmation, then sends the delete-room command for the district's id and parent
     * id; the dialog closes as soon as the command is handed over, without waiting for the reply.
     */
    public void showDialogPrompt(final District district) {
        final AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .create();
        dialog.show();
        Window window = dialog.getWindow();
        window.setContentView(R.layout.prompt_dialog);
        // 设置对话框图标
        window.findViewById(R.id.iv_prompt_icon).setVisibility(View.VISIBLE);
        // 设置文本内容
        TextView tvView = (TextView) window.findViewById(R.id.tv_prompt_content);
        tvView.setText(R.string.app_delete_prompt);
        Button btnOK = (Button) window.findViewById(R.id.btn_ok);
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ConnectKit.setICallBack(new ICallBackChain() {
                    @Override
                    public CMDResult execute(CMDResult result,
                                             CallBackChainWrapper chainWrapper) {
                        try {
                            // Only an OK result deletes the row locally and reloads; any other
                            // result leaves the grid as it is.
                            if (result.getResult().equals(
                                    OperaterType.Result.OK)) {
                                //删除房间
                                daoSession.getDistrictDao().delete(district);
                                updateFragment();
                            }
                        } catch (Exception e) {
                            // Errors from the local delete or reload are logged and not rethrown,
                            // so the finally block still runs.
                            Log.e("", "", e);
                        } finally {
                            // Removing itself in finally makes the callback one-shot: it handles
                            // one result, whatever the outcome.
                            chainWrapper.remove(this);
                        }
                        return null;
                    }
                }, CMDCreatorKit.deleteRoom(district.getId(), district.getParent_id()));
                dialog.dismiss();
            }
        });
        Button btnCancel = (Button) window.findViewById(R.id.btn_cancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }

    private ArrayList<District> getDataList() {
        DistrictDao districtDao = daoSession.getDistrictDao();
        List<District> districtList;
        // With floor 0 the grid lists every district whose RoomType is "3", whatever its floor;
        // otherwise it lists those whose Parent_id equals floor_id.
        if (floor_id == 0) {
            districtList = districtDao
                    .queryBuilder()
                    .where(DistrictDao.Properties.RoomType
                            .eq(String.valueOf(3)))
                    .orderDesc(DistrictDao.Properties.Top)
                    .orderAsc(DistrictDao.Properties.Id).list();
        } else {
            // Both queries put pinned districts (Top descending) before the rest and break ties by
            // ascending Id; for example, pinned id 5 with unpinned ids 9 and 2 gives 5, 2, 9.
            districtList = districtDao.queryBuilder()
                    .where(DistrictDao.Properties.Parent_id.eq(floor_id))
                    .orderDesc(DistrictDao.Properties.Top).orderAsc(DistrictDao.Properties.Id).list();
        }
        // Rows are appended to the field list, so callers must clear it first, as initView and
        // updateFragment do.
        for (int i = 0; i < districtList.size(); i++) {
            District district = districtList.get(i);
            listGridView.add(district);
        }

        return listGridView;
    }

    /**
     * Flips the pinned flag and saves it before any grid reloads, because each reload reads the
     * database again; a null flag counts as false, so the first toggle pins.
     */
    private void setDistrictTop(District district) {
        DistrictDao districtDao = daoSession.getDistrictDao();
        boolean isTop = (null != district.getTop() && district.getTop()) ? true : false;
        district.setTop(!isTop);
        districtDao.update(district);
        // With two or more siblings, the first two are reloaded so the new order shows in both;
        // otherwise only this grid reloads.
        if (fragments.size() > 1) {
            AreaFragment sf0 = (AreaFragment) fragments.get(0);
            AreaFragment sf1 = (AreaFragment) fragments.get(1);
            sf0.updateFragment();
            sf1.updateFragment();
        } else {
            this.updateFragment();
        }
    }

    /**
     * Rebuilds the grid from the database; the adapter's list is refilled in place, which is why
     * notifyDataSetChanged is enough.
     */
    private void updateFragment() {
        listGridView.clear();
        listGridView = getDataList();
        areaAdapter.notifyDataSetChanged();
    }

    @Override
    public int describeContents() {
        // Zero declares that the parceled contents hold no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }

    /**
     * Puts the current time, formatted by StringUtils.formatTimePattern4, on the refresh header's
     * last-updated label.
     */
    public void setLastUpdateTime(PullToRefreshBase refreshListView) {
        String text = StringUtils.formatTimePattern4(new Date(System.currentTimeMillis()));
        refreshListView.setLastUpdatedLabel(text);
    }


}
