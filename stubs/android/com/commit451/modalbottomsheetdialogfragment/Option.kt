/* Stand-in for the option of com.commit451's modal bottom sheet (see ModalBottomSheetDialogFragment.kt). */
package com.commit451.modalbottomsheetdialogfragment

import java.io.Serializable

class Option(val id: Int, val icon: Int, val title: String) : Serializable
