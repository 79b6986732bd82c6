/*
 * Stand-in for Firebase Firestore, whose library is not served here: the calls SplashActivity
 * makes, reading each document from the JSON file <folder>/<collection>/<document>.json on this
 * machine. The system property firestore.dir names the folder (stubs/firestore by default); without
 * that folder a read fails, as it does when Firestore can't be reached.
 */
package com.google.firebase.firestore

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.gson.Gson
import java.io.File

class FirebaseFirestore internal constructor() {
    fun collection(collectionPath: String) = CollectionReference(collectionPath)
}

class CollectionReference internal constructor(private val path: String) {
    fun document(documentPath: String) = DocumentReference("$path/$documentPath")
}

class DocumentReference internal constructor(private val path: String) {
    fun get(): Task<DocumentSnapshot> {
        val folder = File(System.getProperty("firestore.dir", "stubs/firestore"))
        if (!folder.isDirectory) return Tasks.forException(IllegalStateException("Firestore unreachable: no $folder"))
        val file = File(folder, "$path.json")
        return Tasks.forResult(DocumentSnapshot(if (file.isFile) file.readText() else null))
    }
}

/**
 * A missing document has no data, and toObject gives null.
 */
class DocumentSnapshot internal constructor(private val json: String?) {
    fun <T> toObject(valueType: Class<T>): T? = json?.let { Gson().fromJson(it, valueType) }
}
