/*
 * Turns a typed pattern into one flat list for the view. A header row is followed by matching
 * recent calls, then a header row is followed by matching phone contacts, and a section with no
 * matches is left out. Each search reads the model synchronously on the caller's thread.
 */
package com.calnolor.jttxl.ui.voip.search.presenter;

import com.rennodor.utils.StringUtils;
import com.calnolor.jttxl.ui.voip.search.bean.VoipContactSearchBean;
import com.calnolor.jttxl.ui.voip.search.model.IVoipContactModel;
import com.calnolor.jttxl.ui.voip.search.model.VoipContactModel;
import com.calnolor.jttxl.ui.voip.search.view.IVoipSearchView;

import java.util.ArrayList;
import java.util.List;

public class VoipSearchPresenter implements IVoipSearchPresenter {
    private IVoipSearchView view;
    private IVoipContactModel model;

    public VoipSearchPresenter(IVoipSearchView view) {
        this.view = view;
        // Building the model starts its phone-contact query.
        this.model = new VoipContactModel();
    }

    @Override
    public void search(String pattern) {
        if(StringUtils.isNotEmpty(pattern)){
            List<VoipContactSearchBean> list = new ArrayList<>();
            List<VoipContactSearchBean> recents = model.searchRecent(pattern);
            if (recents != null && !recents.isEmpty()) {
                // Header rows use type 0 and carry the section title as their name; the adapter
                // draws them with the title layout.
                list.add(new VoipContactSearchBean("最近通话", 0));
                list.addAll(recents);
            }

            List<VoipContactSearchBean> locals = model.searchLocal(pattern);
            if(locals != null && !locals.isEmpty()) {
                list.add(new VoipContactSearchBean("本地联系人", 0));
                list.addAll(locals);
            }

            view.showResults(list);
        } else {
            // Empty or null text sends null, which the view shows as the empty state and the
            // adapter as zero rows.
            view.showResults(null);
        }

    }

    @Override
    public void refresh() {
        model.refresh();
    }
}
