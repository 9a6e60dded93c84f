/*
 * Gson type token used to parse JSON into a nullable FileDaoBean list.
 */
package com.gm.scan.wholes.ui.mine

import com.gm.scan.wholes.dao.FileDaoBean
import com.google.gson.reflect.TypeToken

class QSMMineDocumentFragmentFileListTypeA : TypeToken<List<FileDaoBean?>?>() {}
