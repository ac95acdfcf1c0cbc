/*
 * Click handler that submits the owner's ticked apps, then sets the static forceShow flag.
 */
package com.mibelor.maid.main;

import android.view.View;

class GuideAddUtil$1 implements View.OnClickListener{
    GuideAddUtil owner;
    @Override
    public void onClick(View view) {
        owner.addSelectedApps(owner.adapter.getCheckedMap());
        GuideAddUtil.forceShow = true;
    }
}
