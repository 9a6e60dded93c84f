/*
 * Gson type token used to parse JSON into a nullable String list.
 */
package com.gm.scan.wholes.ui.mine

import com.google.gson.reflect.TypeToken

class QSMMineDocumentFragmentStringListTypeB : TypeToken<List<String?>?>() {}
