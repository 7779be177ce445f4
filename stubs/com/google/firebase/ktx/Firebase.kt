// Stand-in for the Firebase entry object (Firebase is not served here and needs a Firebase project
// and Google's servers): only what the app calls.
package com.google.firebase.ktx

object Firebase
