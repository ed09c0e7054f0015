package com.calnolor.nim.activity.adapter;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.calnolor.nim.R;
import com.calnolor.nim.activity.widget.PraiseTextView;
import com.calnolor.nim.model.FriendDynamic;
import com.calnolor.nim.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

	/**
	 * Toggles the login user's praise on a dynamic and refreshes that row's praise view in place,
	 * without a full notifyDataSetChanged.
	 */
	class FriendCircleListAdapter$ZanClickListener implements View.OnClickListener {

		/*
		 *查找当前用户的点赞的索引
		 *
		 */
		static int findSelfPraiseIndex(List<FriendDynamic.Praise> praise)
		{
			int selfIndex = -1;
			if (praise != null)
			{
				FriendDynamic.Praise temp = null;
				for (Iterator<FriendDynamic.Praise> iterator = praise.iterator(); iterator.hasNext();)
				{
					temp = iterator.next();
					if (FriendDynamic.getLoginUserId().equals(temp.userId))
					{
						selfIndex = praise.indexOf(temp);
						break;
					}
				}
			}
			return selfIndex;
		}

		@Override
		public void onClick(View view) {
			TextView zanTextView = (TextView) view;
			FriendDynamic item = (FriendDynamic) zanTextView.getTag();
			final int index = adapter.dynamics.indexOf(item);
			// A dynamic no longer in the adapter's list is ignored.
			if (index != -1)
			{
				List<FriendDynamic.Praise> praiseList = item.mPraises;

				int selfPriseIndex = findSelfPraiseIndex(praiseList);

				View root = view.getRootView();
				PullToRefreshListView pullView = (PullToRefreshListView) root
						.findViewById(R.id.friend_circle_pull_listview);
				ListView listview = (ListView) pullView.getRefreshableView();
				// The +1 accounts for one extra child ahead of the data rows. For example, with
				// first visible position 3 and index 5, this takes child 3. getChildAt returns
				// null for rows off screen, and the findViewById call would then throw.
				PraiseTextView praiseTextView = (PraiseTextView) listview
						.getChildAt(
								index - listview.getFirstVisiblePosition() + 1)
						.findViewById(R.id.friend_list_item_praise_text_view);

				if (selfPriseIndex >= 0) {
					zanTextView
							.setCompoundDrawablesWithIntrinsicBounds(
									adapter.context.getResources().getDrawable(
											R.drawable.friend_circle_zan_unchecked),
									null, null, null);
					// Removing a praise leaves a list that may be empty, and the praise view is
					// then hidden below.
					praiseList.remove(selfPriseIndex);
					item.mPraises = praiseList;
				} else {
					if (praiseList == null) {
						praiseList = new ArrayList<FriendDynamic.Praise>();
					}

					zanTextView
							.setCompoundDrawablesWithIntrinsicBounds(
									adapter.context.getResources().getDrawable(
											R.drawable.friend_circle_zan_checked),
									null, null, null);

					FriendDynamic.Praise temp = new FriendDynamic.Praise();
					// The new praise is added locally with a fixed display name and the login user
					// id.
					temp.realName = "自己";
					temp.userId = FriendDynamic.getLoginUserId();
					praiseList.add(temp);
					item.mPraises = praiseList;
				}
				if (praiseTextView != null) {
					if (item.mPraises != null && !item.mPraises.isEmpty()) {
						praiseTextView.setVisibility(View.VISIBLE);
						praiseTextView.setPraiseList(item.mPraises);
					} else {
						praiseTextView.setVisibility(View.GONE);
					}
				}
			}
		}

		private FriendCircleListAdapter$ZanClickListener(FriendCircleListAdapter adapter) {
			this.adapter = adapter;
		}

		// byte 参数仅用于外部类调用私有构造方法
		FriendCircleListAdapter$ZanClickListener(FriendCircleListAdapter adapter, byte unused) {
			this(adapter);
		}

		final FriendCircleListAdapter adapter;
	}
