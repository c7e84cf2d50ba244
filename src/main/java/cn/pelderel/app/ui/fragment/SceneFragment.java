/*
 * Shows the scenes stored for one room as a three-column pull-to-refresh grid, and keeps their
 * enabled flags in step with the controller. Scene rows are read from the local database into
 * patternDataList, which backs the adapter. A tap toggles a scene, and a long press opens pin,
 * edit and delete actions. Each command goes out through ConnectKit.setICallBack with a one-shot
 * callback that removes itself from the chain; results are posted as codes to sceneHandler, which
 * updates the database and reloads the grid. flushDataObj and getExecdScene apply enabled-scene
 * reports from the controller.
 */
package cn.pelderel.app.ui.fragment;

import android.app.AlertDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import cn.pelderel.app.AppContext;
import cn.pelderel.app.R;
import cn.pelderel.app.adapter.SceneAdapter;
import cn.pelderel.app.api.DBClient;
import cn.pelderel.app.api.protocol.ConnectKit;
import cn.pelderel.app.api.protocol.core.CMDType;
import cn.pelderel.app.api.protocol.core.OperaterType;
import cn.pelderel.app.api.protocol.core.generator.CMDCreatorKit;
import cn.pelderel.app.api.protocol.core.handler.chain.CallBackChainWrapper;
import cn.pelderel.app.api.protocol.core.handler.chain.ICallBackChain;
import cn.pelderel.app.api.protocol.core.resolve.CMDResult;
import cn.pelderel.app.bean.Action;
import cn.pelderel.app.bean.Pattern;
import cn.pelderel.app.common.ThemeManager;
import cn.pelderel.app.common.UIHelper;
import cn.pelderel.app.dao.DaoSession;
import cn.pelderel.app.dao.PatternDao;
import cn.pelderel.app.widget.pulltorefresh.PullToRefreshBase;
import cn.pelderel.app.widget.pulltorefresh.PullToRefreshGridView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SceneFragment extends BaseFragment implements Serializable,
		Parcelable {

	/**
	 * Loading dialog created once in onCreateView, shown while a delete is pending and dismissed
	 * by sceneHandler on every result message.
	 */
	private  AlertDialog dlg = null;
	/**
	 * Backing list for sceneAdapter; it is refilled in place by getDataList, so it stays the same
	 * object the adapter was built with.
	 */
	private ArrayList<Pattern> patternDataList = new ArrayList<Pattern>();
	private PullToRefreshGridView pullToRefreshGridView;
	private SceneAdapter sceneAdapter = null;
	private DaoSession daoSession;
	/**
	 * Sibling fragments taken from the "fragments" argument; setSceneTop casts the first two to
	 * SceneFragment.
	 */
	private ArrayList<Fragment> fragments = null;
	private GridView dragGridView;
	/**
	 * Room whose scenes are listed; Bundle.getLong yields 0 when the "room_id" argument is absent.
	 */
	private long room_id =0l;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		daoSession = AppContext.getDaoSession(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = LayoutInflater.from(getActivity()).inflate(
				R.layout.common_gridview_fragment, null);
		getActivity().setTheme(
				new ThemeManager(getActivity()).getCurrentTheme(getActivity()
						.getWindow()));
		dlg = new AlertDialog.Builder(getActivity()).create();
		// getArguments() must be non-null here, so the fragment has to be created with an
		// arguments bundle.
		room_id = getArguments().getLong("room_id");
		
		fragments = (ArrayList<Fragment>) getArguments().getSerializable(
				"fragments");
		
		// Requests the controller's enabled scenes before the grid is built; the reply arrives
		// later through the callback and only updates the database.
		getExecdScene(room_id);

		initView(view);
		return view;
	}

	private void initView(View view) {
		pullToRefreshGridView = (PullToRefreshGridView) view
				.findViewById(R.id.category_gridview);

		pullToRefreshGridView.setPullLoadEnabled(false);
		pullToRefreshGridView.setScrollLoadEnabled(false);

		// getDataList appends to this same list and returns it, so the clear is needed to avoid
		// duplicate rows; the assignment keeps the same object.
		patternDataList.clear();
		patternDataList = getDataList();
		sceneAdapter = new SceneAdapter(getActivity(), patternDataList,
				R.layout.category_gridview_item);
		dragGridView = pullToRefreshGridView.getRefreshableView();
		dragGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		// Fixed at three columns whose widths stretch to fill the grid; the top padding of 8 is in
		// pixels.
		dragGridView.setNumColumns(3);
		dragGridView.setPadding(0, 8, 0, 0);
		dragGridView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		dragGridView.setVerticalScrollBarEnabled(false);
		dragGridView.setFadingEdgeLength(0);
		dragGridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
		dragGridView.setAdapter(sceneAdapter);
		dragGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Pattern pattern = (Pattern) parent.getAdapter()
						.getItem(position);
				
				//先关闭同地点的场景
				if (pattern.getRoomid() != null ) {
					long currentRoomId = pattern.getRoomid();
					long sceneId = pattern.getId();
					Pattern execScene = DBClient.getSceneByRoomId(daoSession, currentRoomId, sceneId);
					if (execScene != null) {
						closeScene(execScene);
					}
				}

				// A null enable flag counts as off, so a scene that has never been run is executed
				// rather than closed.
				boolean enable = pattern.getEnable() == null ? false : pattern.getEnable();
				if (enable) {
					closeScene(pattern);
				} else {
					execScene(pattern);
				}
			}
		});

		dragGridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				Pattern pattern = (Pattern) parent.getAdapter()
						.getItem(position);
				operateDialog(pattern);
				return true;
			}
		});

		pullToRefreshGridView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<GridView> refreshView) {
						setLastUpdateTime(pullToRefreshGridView);
						// Reloads from the local database first, then asks the controller again.
						// The refresh indicator is ended at once rather than when the reply comes.
						updateFragment();
						getExecdScene(room_id);
						pullToRefreshGridView.onPullDownRefreshComplete();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<GridView> refreshView) {

					}
				});
	}

	/**
	 * Builds the long-press menu over the operate_dialog layout; every choice dismisses the dialog
	 * before acting, and the edit choice does nothing else.
	 */
	private void operateDialog(final Pattern pattern) {
		final AlertDialog d = new AlertDialog.Builder(getActivity()).create();
		d.show();
		Window window = d.getWindow();
		window.setContentView(R.layout.operate_dialog);

		window.findViewById(R.id.ll_operate_top).setVisibility(View.VISIBLE);

		TextView tvTop = (TextView) window.findViewById(R.id.tv_operate_top);
		TextView tvEdit = (TextView) window.findViewById(R.id.tv_operate_edit);
		TextView tvDelete = (TextView) window
				.findViewById(R.id.tv_operate_delete);
		boolean isTop = pattern.getTop() == null ? false : pattern.getTop();
		// A null top flag counts as unpinned, so the label offers to pin the scene.
		tvTop.setText(isTop ? R.string.operate_top_cancel
				: R.string.operate_top);
		tvTop.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				d.dismiss();
				setSceneTop(pattern);
			}
		});
		tvEdit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				d.dismiss();

			}
		});
		tvDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				d.dismiss();
				showDialogPrompt(pattern);
			}
		});
	}

	/**
	 *  显示删除场景确定对话框
	 */
	public void showDialogPrompt(final Pattern pattern) {
		final AlertDialog d = new AlertDialog.Builder(getActivity()).create();
		d.show();
		Window window = d.getWindow();
		window.setContentView(R.layout.prompt_dialog);
		window.findViewById(R.id.iv_prompt_icon).setVisibility(View.VISIBLE);//设为可见
		((TextView) window.findViewById(R.id.tv_prompt_content))
				.setText(R.string.app_delete_prompt);

		Button btnOK = (Button) window.findViewById(R.id.btn_ok);
		btnOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The shared loading dialog stays up until sceneHandler receives the delete
				// result.
				UIHelper.showLoadingDialog(dlg, getActivity(), R.string.msg_scene_deleting);

				ConnectKit.setICallBack(
						new ICallBackChain() {
							@Override
							public CMDResult execute(CMDResult cmdResult,
									CallBackChainWrapper chain) {
								try {
									Message msg = new Message();
									// Only an OK result counts as a successful delete. The pattern
									// rides along in msg.obj so the handler knows which rows to
									// remove.
									if (cmdResult.getResult().equals(OperaterType.Result.OK)) {
										msg.what = SCENE_DEL_OK;
									} else {
										msg.what = SCENE_DEL_ERROR;
									}
									msg.obj = pattern;
									sceneHandler.sendMessage(msg);
								} catch (Exception e) {
									Log.e(SceneFragment.class.getSimpleName(), "", e);
								} finally {
									// Removing the callback in finally makes it one-shot even when
									// building or sending the message throws.
									chain.remove(this);
								}
								return null;
							}
						}, CMDCreatorKit.delScene(pattern.getId()));
				d.dismiss();
			}
		});

		Button btnCancel = (Button) window.findViewById(R.id.btn_cancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				d.dismiss();
			}
		});
	}
	/**
	 * Result codes sent to sceneHandler; the handler switches on these values.
	 */
	private static final int SCENE_EXEC_ERROR = -1;

	private static final int SCENE_EXEC_OK = 1;
	private static final int SCENE_DEL_OK = 2;
	private static final int SCENE_DEL_ERROR = 3;
	private static final int SCENE_CLOSE_OK = 4;
	private static final int SCENE_CLOSE_ERROR = 5;
	
	
	private void getExecdScene(long roomId){
		daoSession.clear();
		
		ConnectKit.setICallBack(
				new ICallBackChain() {
					@Override
					public CMDResult execute(CMDResult cmdResult,
							CallBackChainWrapper chain) {
						try {
							// Replies of other command types are ignored, though the callback is
							// still removed in finally.
							if (cmdResult.getCmdtype().equals(CMDType.GetEnabledScene)) {
								List<CMDResult> resultItemlist = cmdResult.getItemlist();
								for(int i=0;i<resultItemlist.size();i++){
									CMDResult resultTemp = resultItemlist.get(i);
									// A missing or non-numeric "sceneid" throws here; the catch
									// then skips the remaining items.
									long id = Long.parseLong(resultTemp.attrs.get("sceneid"));
									DBClient.updateSceneStatus(daoSession, id);
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							chain.remove(this);
						}
						return null;
					}
				}, CMDCreatorKit.getExecdScene());
	}

	@Override
	protected void flushDataObj(CMDResult cmdResult) {
		// Command types are compared by their string values. Only the first item's scene id is
		// used, so an empty item list throws IndexOutOfBoundsException at get(0).
		if (cmdResult.cmdtype.getStrVal().equals(CMDType.GetEnabledScene.getStrVal())) {
			
			daoSession.clear();
			List<CMDResult> resultItemlist = cmdResult.getItemlist();
			long sceneId = Long.parseLong(resultItemlist.get(0).getAttrs("sceneid"));
			
			//更新该场景地点中其他已执行场景的状态为未激活状态
			Pattern p = DBClient.getPattern(daoSession, sceneId);
			if (p.getRoomid() != null ) {
				long currentRoomId = p.getRoomid();
				Pattern execScene = DBClient.getSceneByRoomId(daoSession, currentRoomId, sceneId);
				if (execScene != null) {
					closeScene(execScene);
				}
			}
			// The enabled flag is set after any other enabled scene in the same room has had a
			// close sent for it.
			p.setEnable(true);
            DBClient.updatePattern(daoSession, p);
            // p 是重新读出的对象，需重新加载列表才能显示
            updateFragment();
            setLastUpdateTime(pullToRefreshGridView);
		}
	}

	/**
	 * Appends the room's scenes from DBClient.getPatternList to patternDataList without clearing
	 * it; callers clear first.
	 */
	private ArrayList<Pattern> getDataList() {
		final List<Pattern> patternList = DBClient.getPatternList(daoSession, room_id);
		for (int i = 0; i < patternList.size(); i++) {
			Pattern pattern = patternList.get(i);
			patternDataList.add(pattern);
		}
		return patternDataList;
	}

	/**
	 * Flips the pinned flag and saves it through PatternDao. For example, a null top becomes true,
	 * so the menu next shows operate_top_cancel. With two or more siblings, the first two are
	 * reloaded, which may include this fragment; otherwise only this one is reloaded.
	 */
	private void setSceneTop(Pattern pattern) {
		PatternDao patternDao = daoSession.getPatternDao();
		boolean isTop = pattern.getTop() == null ? false : pattern.getTop();
		pattern.setTop(!isTop);
		patternDao.update(pattern);

		if (fragments.size() >= 2) {
			SceneFragment sf0 = (SceneFragment) fragments.get(0);
			SceneFragment sf1 = (SceneFragment) fragments.get(1);
			sf0.updateFragment();
			sf1.updateFragment();
		} else {
			updateFragment();
		}
	}

	/**
	 * Reloads the same list object in place, then tells the adapter its data changed.
	 */
	private void updateFragment() {
		patternDataList.clear();
		patternDataList = getDataList();
		sceneAdapter.notifyDataSetChanged();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
	}
	
	/**
	 * Sends a close command for the scene. Any result other than ERROR is reported as
	 * SCENE_CLOSE_OK, so a missing-but-not-error result counts as success.
	 */
	public void closeScene(final Pattern pattern) {
		ConnectKit.setICallBack(
				new ICallBackChain() {
					@Override
					public CMDResult execute(CMDResult cmdResult,
							CallBackChainWrapper chain) {
						try {
							Message msg = new Message();
							if (cmdResult.getResult().equals(OperaterType.Result.ERROR)) {
								msg.what = SCENE_CLOSE_ERROR;
							} else {
								msg.what = SCENE_CLOSE_OK;
							}
							msg.obj = pattern;
							sceneHandler.sendMessage(msg);
						} catch (Exception e) {
							Log.e(SceneFragment.class.getSimpleName(), "", e);
						} finally {
							chain.remove(this);
						}
						return null;
					}
				}, CMDCreatorKit.closeScene(pattern.getId()));
	}

	public void execScene(final Pattern pattern) {
		ConnectKit.setICallBack(
				new ICallBackChain() {
					@Override
					public CMDResult execute(CMDResult cmdResult,
							CallBackChainWrapper chain) {
						try {
							// Only a GetEnabledScene reply produces a message; any other reply is
							// dropped without a toast.
							if (cmdResult.getCmdtype().equals(CMDType.GetEnabledScene)) {
								Message msg = new Message();
								if (cmdResult.getResult().equals(OperaterType.Result.ERROR)) {
									msg.what = SCENE_EXEC_ERROR;
								} else {
									msg.what = SCENE_EXEC_OK;
								}
								msg.obj = pattern;
								sceneHandler.sendMessage(msg);
							}
						} catch (Exception e) {
							Log.e(SceneFragment.class.getSimpleName(), "", e);
						} finally {
							chain.remove(this);
						}
						return null;
					}
				}, CMDCreatorKit.execScene(pattern.getId()));
	}

	/**
	 * Created with the no-argument constructor, the Handler runs handleMessage on the thread that
	 * built the fragment instead of on the thread that ran the callback.
	 */
	private Handler sceneHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			dlg.dismiss();
			Pattern pattern = (Pattern) msg.obj;
			switch (msg.what) {
				case SCENE_EXEC_ERROR:
					UIHelper.ToastMessage(getActivity(), R.string.msg_scene_exec_fail);
					break;
				case SCENE_EXEC_OK:
					UIHelper.ToastMessage(getActivity(), R.string.msg_scene_exec_success);
					// DBClient.updatePatternList is called before this pattern is marked enabled
					// and saved, so this scene's flag is written last.
					DBClient.updatePatternList(daoSession, "PATTERN", 0);
                    pattern.setEnable(true);
                    DBClient.updatePattern(daoSession, pattern);
                    updateFragment();
					break;
				case SCENE_DEL_OK:
					UIHelper.ToastMessage(getActivity(), R.string.msg_scene_del_success);
					// The scene's child actions are removed before the scene row itself.
					final List<Action> actions = DBClient.getActionsByParentId(daoSession, pattern.getId());
					DBClient.delActions(daoSession, actions);
					DBClient.delPattern(daoSession, pattern.getId());
					updateFragment();
					break;
				case SCENE_DEL_ERROR:
					UIHelper.ToastMessage(getActivity(), R.string.msg_scene_del_fail);
					break;
				case SCENE_CLOSE_OK:
					UIHelper.ToastMessage(getActivity(), R.string.msg_scene_close_success);
					pattern.setEnable(false);
					DBClient.updatePattern(daoSession, pattern);
					updateFragment();
					break;
				case SCENE_CLOSE_ERROR:
					UIHelper.ToastMessage(getActivity(), R.string.msg_scene_close_fail);
					break;
			}
		}
	};
}
