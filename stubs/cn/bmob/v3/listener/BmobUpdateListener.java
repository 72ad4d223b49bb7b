// Stand-in for the Bmob SDK (not runnable here): only the type UpdateImpl implements.
package cn.bmob.v3.listener;

import cn.bmob.v3.update.UpdateResponse;

public interface BmobUpdateListener {
    void onUpdateReturned(int status, UpdateResponse updateInfo);
}
