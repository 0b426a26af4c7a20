/*
 * Feeds a list view with saved accounts, one row per UserInfo showing its username and a delete
 * icon. Rows are reused through a CellHolder kept in each row view's tag. Tapping delete first
 * tells the callback, then removes the entry from the shared list, refreshes the rows, and calls
 * empty() once nothing remains.
 */
package com.lanrato.riversdk.gm99.login.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView

import com.lanrato.riversdk.common.utils.ResourceUtils
import com.lanrato.riversdk.core.login.model.UserInfo

class AccountListAdapter(var mContext: Context, var mAccountList: MutableList<UserInfo>?,
                         var mCallback: AccountListCallback) : BaseAdapter() {

    interface AccountListCallback{
        fun delete(position:Int)
        fun empty()
    }

    /**
     * A null list counts as zero rows, so the list simply shows nothing.
     */
    override fun getCount(): Int = mAccountList?.size ?: 0

    class CellHolder {
        lateinit var tvAccount: TextView
        lateinit var ivDelete: ImageView
    }

    override fun getItem(position: Int): UserInfo? = mAccountList?.get(position)

    override fun getItemId(position: Int): Long = position.toLong()

    override fun getView(position: Int, view: View?, parent: ViewGroup): View {
        var holder: CellHolder

        // Only a freshly inflated row builds a holder and stores it in tag; a recycled view
        // already carries its own.
        var layoutView: View = view ?: LayoutInflater.from(mContext).inflate(ResourceUtils.getLayoutId(mContext, "a1_sdk_item_account_list"), null).apply {
            holder = CellHolder()
            holder.tvAccount = findViewById(ResourceUtils.getResourceId(mContext, "tvAccount"))
            holder.ivDelete = findViewById(ResourceUtils.getResourceId(mContext, "ivDelete"))
            tag = holder
        }

        // Read back from the tag in both cases, so the holder always belongs to the view being
        // filled.
        holder = layoutView.tag as CellHolder
        mAccountList?.let { accountList ->
            val user = accountList[position].username
            holder.tvAccount.text = user
            holder.ivDelete.setOnClickListener {
                // The callback runs before removal, so the list still holds the entry at this
                // position when it is told.
                mCallback.delete(position)
                accountList.removeAt(position)
                notifyDataSetChanged()
                // Removing the only remaining account leaves size 0, so empty() fires.
                if (accountList.isEmpty()) {
                    mCallback.empty()
                }
            }
        }
        return layoutView
    }

}
