/*
 * Shows the saved documents in one list with two levels, backed by the view model's file list.
 * Level 0 shows datas; tapping a folder parses its fileDaoBeans JSON into childDatas and switches
 * the adapter to that list. A rename edits the row in place and then saves it. At level 0 the
 * document itself is saved; at level 1 the parent folder is saved with its file list serialized
 * again. The view model's status then closes the progress dialog.
 */
package com.gm.scan.wholes.ui.mine

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.gm.scan.wholes.R
import com.gm.scan.wholes.dao.FileDaoBean
import com.gm.scan.wholes.dialog.QSMCommonTipDialog
import com.gm.scan.wholes.dialog.QSMEditContentDialog
import com.gm.scan.wholes.dialog.QSMMoreFoldDialog
import com.gm.scan.wholes.dialog.QSMProgressDialog
import com.gm.scan.wholes.ui.base.BaseQSMFragment
import com.gm.scan.wholes.vm.FastCameraViewModel
import com.gm.scan.wholes.vm.QSMViewModelFactory
import com.google.gson.Gson

/**
 * The documents tab. Level 0 lists the saved documents (datas); level 1 lists the files
 * (childDatas) of the folder at positon, parsed from its fileDaoBeans.
 */
class QSMMineDocumentFragment : BaseQSMFragment() {
    lateinit var mViewModel: FastCameraViewModel
    val datas: MutableList<FileDaoBean> = ArrayList()
    var childDatas: MutableList<FileDaoBean> = ArrayList()
    /**
     * Starts on datas itself, so changes to datas show after a notify; showLevel changes which
     * list it shows.
     */
    val mAdapter = QSMMineDocumentAdapter(datas)
    var level = 0
    /**
     * Index in datas of the open folder; showLevel's title and reName at level 1 both read it.
     */
    var positon = 0
    var moreFoldDialog: QSMMoreFoldDialog? = null
    var commonTipDialog: QSMCommonTipDialog? = null
    var progressDialog: QSMProgressDialog? = null
    private var editContentDialog: QSMEditContentDialog? = null

    override fun setLayoutResId() = R.layout.qsm_fragment_mine_document

    override fun initView() {
        mViewModel = ViewModelProvider(this, QSMViewModelFactory())[FastCameraViewModel::class.java]
        requireView().findViewById<RecyclerView>(R.id.rv_document).apply {
            layoutManager = LinearLayoutManager(requireContext())
            adapter = mAdapter
        }
        mAdapter.addChildClickViewIds(R.id.ll_item, R.id.iv_fold_more)
        mAdapter.setOnItemChildClickListener(QSMMineDocumentFragmentItemChildClickListener(this))
        mAdapter.setOnItemClickListener { _, _, position ->
            if (level == 0 && datas[position].isFolder) {
                positon = position
                // Gson gives null for a null or empty string, and that becomes an empty list, so
                // level 1 still opens.
                childDatas = Gson().fromJson<MutableList<FileDaoBean>>(
                    datas[position].fileDaoBeans, QSMMineDocumentFragmentFileListTypeA().type
                ) ?: ArrayList()
                showLevel(1)
            }
        }
        requireView().findViewById<View>(R.id.iv_back).setOnClickListener { showLevel(0) }
        // Renames the one selected file.
        requireView().findViewById<View>(R.id.tv_rename).setOnClickListener {
            // Searches the list now shown, so at level 1 it finds a chosen file inside the folder.
            val position = mAdapter.data.indexOfFirst { it.isChoose && !it.isFolder }
            if (position >= 0) reName(position, "rename_file")
        }
    }

    override fun initData() {
        mViewModel.fileList.observe(this) {
            // Ids chosen before the refresh stay chosen afterwards, and every other bean is set to
            // unchosen.
            val chosen = datas.filter { bean -> bean.isChoose }.map { bean -> bean.id }
            datas.clear()
            datas.addAll(it.onEach { bean -> bean.isChoose = bean.id in chosen })
            mAdapter.notifyDataSetChanged()
        }
        // A saved rename closes the progress dialog and redraws the list.
        mViewModel.status.observe(viewLifecycleOwner) {
            if (it == "renmae_fold" || it == "rename_file") {
                progressDialog?.dismiss()
                mAdapter.notifyDataSetChanged()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Reloads each time the tab resumes, so saves made on other screens show here.
        mViewModel.queryFileList()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // A fragment that is only shown or hidden gets no onResume, so the list also reloads when
        // it becomes visible.
        if (!hidden) mViewModel.queryFileList()
    }

    private fun showLevel(level: Int) {
        this.level = level
        mAdapter.setNewInstance(if (level == 0) datas else childDatas)
        requireView().findViewById<View>(R.id.iv_back).visibility = if (level == 0) View.GONE else View.VISIBLE
        // positon must still point at the open folder in datas for the level-1 title.
        requireView().findViewById<TextView>(R.id.tv_title).text =
            if (level == 0) getString(R.string.docs_title) else datas[positon].title
    }

    fun showProgressDialog() {
        if (progressDialog == null) progressDialog = QSMProgressDialog(requireActivity())
        // The dialog is made once and reused for every later save.
        progressDialog!!.showDialog(childFragmentManager)
    }

    /**
     * Renames the row at position of the current level; key is the status the update posts. At
     * level 1 the file lives in its folder's fileDaoBeans, so the folder is saved.
     */
    fun reName(position: Int, key: String) {
        if (editContentDialog == null) {
            // Created once; each call replaces its listener, so a confirm acts on the latest
            // position and key.
            editContentDialog = QSMEditContentDialog(requireActivity(), getString(R.string.docs_rename), getString(R.string.docs_rename_hint))
        }
        editContentDialog!!.setConfirmListen(object : QSMEditContentDialog.OnClickListen {
            override fun onClickConfrim(content: String) {
                // An empty name changes nothing.
                if (content.isEmpty()) return
                moreFoldDialog?.dismiss()
                mAdapter.data[position].title = content
                // At level 1 the title was changed in childDatas, so the folder's JSON is rebuilt
                // from that list before saving.
                if (level == 1) datas[positon].fileDaoBeans = Gson().toJson(childDatas)
                showProgressDialog()
                // Level 0 saves the renamed row; level 1 saves the folder at positon, whose
                // fileDaoBeans now holds the change.
                mViewModel.updateFile(if (level == 0) datas[position] else datas[positon], key)
            }
        })
        editContentDialog!!.show()
    }
}

/** The document rows: thumbnail of the first page, title and selection state. */
class QSMMineDocumentAdapter(data: MutableList<FileDaoBean>) :
    BaseQuickAdapter<FileDaoBean, BaseViewHolder>(R.layout.qsm_item_mine_document, data) {

    override fun convert(holder: BaseViewHolder, item: FileDaoBean) {
        holder.setText(R.id.tv_name, item.title)
        holder.setImageResource(R.id.iv_choose, if (item.isChoose) R.mipmap.qsm_icon_choose else R.mipmap.qsm_icon_unchoose)
        // paths is a JSON list of page paths, and the first one becomes the cover; the placeholder
        // depends on whether the row is a folder.
        val paths: List<String?>? = Gson().fromJson(item.paths, QSMMineDocumentFragmentStringListTypeA().type)
        Glide.with(context).load(paths?.firstOrNull())
            .placeholder(if (item.isFolder) R.mipmap.qsm_icon_folder else R.mipmap.qsm_icon_file)
            .into(holder.getView<ImageView>(R.id.iv_cover))
    }

    /** Flips the selection of the row at position. */
    fun updateItems(position: Int) {
        data[position].isChoose = !data[position].isChoose
        notifyItemChanged(position)
    }
}
