/*
 * Drives the documents tab of MainActivity the way a person would, over the real QSMFileDao
 * database. Rows are inserted first, then openTab starts the activity, switches to the tab and
 * waits for the expected row count. Tests then click rows and the "more" dialog, and check three
 * things together: the titles shown, which bars are visible, and what the database holds. A last
 * test calls the view model's file tasks and reads their results from its LiveData.
 */
package com.gm.scan.wholes.mine

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.gm.scan.wholes.R
import com.gm.scan.wholes.TestSupport
import com.gm.scan.wholes.dao.FileDaoBean
import com.gm.scan.wholes.dao.QSMFileDao
import com.gm.scan.wholes.ui.MainActivity
import com.gm.scan.wholes.ui.mine.QSMMineDocumentFragment
import com.gm.scan.wholes.ui.mine.QSMMineDocumentFragmentFileListTypeA
import com.gm.scan.wholes.vm.*
import com.google.gson.Gson
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

/** The documents tab of MainActivity, used as a person would, over the real database. */
@RunWith(RobolectricTestRunner::class)
class DocumentsTest {
    /**
     * Set by openTab; every row helper reads it, so openTab must run first.
     */
    private lateinit var fragment: QSMMineDocumentFragment

    /**
     * Inserts one row with a single path; when child names are given, the row is a folder whose
     * fileDaoBeans holds a JSON list of child beans, and the returned bean is later looked up by
     * id.
     */
    private fun save(title: String, files: List<String>? = null) = FileDaoBean(
        title = title, paths = Gson().toJson(listOf("/no/$title.png")), isFolder = files != null,
        fileDaoBeans = files?.let { Gson().toJson(it.map { t -> FileDaoBean(title = t) }) }
    ).also { QSMFileDao.insert(it) }

    private fun openTab(rows: Int) {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Tapping this tab shows the documents fragment.
        activity.findViewById<View>(R.id.ll_two).performClick()
        TestSupport.idle()
        fragment = activity.supportFragmentManager.fragments.filterIsInstance<QSMMineDocumentFragment>().single()
        TestSupport.waitUntil { titles().size == rows }
    }

    /**
     * Returns null when the holder for that position is not laid out; titles then yields "null"
     * for that row, because toString is called on a null text.
     */
    private fun row(i: Int) =
        fragment.requireView().findViewById<RecyclerView>(R.id.rv_document).findViewHolderForAdapterPosition(i)?.itemView

    /** The titles the rows show. */
    private fun titles() = (0 until fragment.mAdapter.itemCount).map { row(it)?.findViewById<TextView>(R.id.tv_name)?.text.toString() }

    private fun click(i: Int, id: Int) {
        row(i)!!.findViewById<View>(id).performClick()
        TestSupport.idle()
    }

    private fun shown(id: Int) = fragment.requireView().findViewById<View>(id).visibility == View.VISIBLE

    /**
     * Opens a row's more dialog and clicks one option in it.
     */
    private fun more(i: Int, option: Int) {
        click(i, R.id.iv_fold_more)
        fragment.moreFoldDialog!!.requireDialog().findViewById<View>(option).performClick()
        TestSupport.idle()
    }

    @Test
    fun listsSelectsAndRenames() {
        val first = save("甲")
        save("乙")
        openTab(2)
        assertEquals(listOf("甲", "乙"), titles())

        // One selected row shows the file bars and rename; a second selection hides rename;
        // unselecting both brings back the top bar.
        click(0, R.id.ll_item)
        assertTrue(shown(R.id.ly_top_file) && shown(R.id.ly_buttom_action) && shown(R.id.tv_rename) && !shown(R.id.ly_top))
        click(1, R.id.ll_item)
        assertFalse(shown(R.id.tv_rename))
        click(0, R.id.ll_item)
        click(1, R.id.ll_item)
        assertTrue(shown(R.id.ly_top) && !shown(R.id.ly_top_file) && !shown(R.id.ly_buttom_action))

        // Rename must update both the row and the database row, and dismiss the progress dialog.
        more(0, R.id.tv_more_rename)
        val edit = ShadowDialog.getLatestDialog()
        edit.findViewById<EditText>(R.id.et_content).setText("丙")
        edit.findViewById<View>(R.id.tv_edit_confirm).performClick()
        TestSupport.waitUntil { titles() == listOf("丙", "乙") && fragment.progressDialog?.isAdded == false }
        assertEquals("丙", QSMFileDao.query(first.id)!!.title)
    }

    @Test
    fun deletesAtBothLevelsAndOpensFolders() {
        val first = save("甲")
        val second = save("乙")
        val folder = save("夹", listOf("页1", "页2"))
        openTab(3)

        // Cancelling the tip, then the dialog, must leave all three rows.
        more(0, R.id.tv_more_delete)
        fragment.commonTipDialog!!.findViewById<View>(R.id.tv_tip_cancel).performClick()
        fragment.moreFoldDialog!!.requireDialog().cancel()
        TestSupport.idle()
        assertEquals(listOf("甲", "乙", "夹"), titles())

        // Deletes the top row twice, each time waiting until it is gone from both the database and
        // the list.
        for (bean in listOf(first, second)) {
            more(0, R.id.tv_more_delete)
            fragment.commonTipDialog!!.findViewById<View>(R.id.tv_tip_confirm).performClick()
            TestSupport.waitUntil { QSMFileDao.query(bean.id) == null && !titles().contains(bean.title) }
        }
        TestSupport.idle()
        // The longer 2000 ms wait lets the list settle to the folder alone.
        TestSupport.waitUntil(2000) { titles() == listOf("夹") }

        // Tapping the folder row lists its children and shows the back arrow.
        row(0)!!.performClick()
        TestSupport.waitUntil { titles() == listOf("页1", "页2") }
        assertTrue(shown(R.id.iv_back))
        click(0, R.id.ll_item) // a file inside the folder: the selection bars show
        assertTrue(shown(R.id.ly_top_file) && shown(R.id.ly_buttom_action))
        click(0, R.id.ll_item)
        // Deleting the second child must rewrite the folder's fileDaoBeans in the database as well
        // as the list.
        more(1, R.id.tv_more_delete)
        fragment.commonTipDialog!!.findViewById<View>(R.id.tv_tip_confirm).performClick()
        TestSupport.waitUntil {
            titles() == listOf("页1") && Gson().fromJson<List<FileDaoBean>>(QSMFileDao.query(folder.id)!!.fileDaoBeans,
                QSMMineDocumentFragmentFileListTypeA().type).map { it.title } == listOf("页1")
        }

        fragment.requireView().findViewById<View>(R.id.iv_back).performClick()
        TestSupport.waitUntil { titles() == listOf("夹") }
        // Going back returns to level 0, the top of the list.
        assertEquals(0, fragment.level)
    }

    @Test
    fun viewModelFileCallsReachTheDatabase() {
        val vm = QSMViewModelFactory().create(FastCameraViewModel::class.java)
        val seen = mutableListOf<Any>()
        // Both observers add to one list, so the order of status and id values is checked.
        vm.status.observeForever { seen += it }
        vm.id.observeForever { seen += it }
        val bean = FileDaoBean(title = "甲")
        vm.insertFile(bean, "saved")
        TestSupport.waitUntil { seen.size == 2 }
        // Insert posts the status first, then the new id as a Long.
        assertEquals(listOf("saved", bean.id.toLong()), seen)

        bean.title = "乙"
        // UpdateFileTask is invoked as a function, while the other tasks are started with run.
        UpdateFileTask(vm, bean, "updated")()
        TestSupport.waitUntil { seen.last() == "updated" } // the status observed from the start
        QueryFileStart(vm, bean.id).run()
        // The query task fills fileBean with the updated title.
        TestSupport.waitUntil { vm.fileBean.value?.title == "乙" }
        QueryFileListStart(vm).run()
        TestSupport.waitUntil { vm.fileList.value?.map { it.id } == listOf(bean.id) }
        DeleteFileTask(vm, bean, "deleted").run()
        TestSupport.waitUntil { seen.last() == "deleted" }
        assertNull(QSMFileDao.query(bean.id))
    }
}
