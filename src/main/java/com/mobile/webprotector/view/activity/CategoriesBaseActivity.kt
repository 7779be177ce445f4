package com.mobile.webprotector.view.activity

import androidx.appcompat.app.AppCompatActivity

/**
 * Base class of the screens that show feature categories.
 */
open class CategoriesBaseActivity : AppCompatActivity()
