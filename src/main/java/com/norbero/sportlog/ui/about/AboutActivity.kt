package com.norbero.sportlog.ui.about

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.norbero.sportlog.R
import com.norbero.sportlog.config.AppConfig
import com.norbero.sportlog.ui.shell.dp
import com.norbero.sportlog.ui.shell.lpTop
import com.norbero.sportlog.ui.shell.primaryLook
import com.norbero.sportlog.ui.shell.secondaryLook
import com.norbero.sportlog.ui.shell.setHeaderPage

/** 关于：应用名、版本与联系邮箱。 */
class AboutActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val col = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(dp(16), dp(24), dp(16), dp(24))
        }
        col.addView(TextView(this).apply { text = getString(R.string.app_name); primaryLook(this) })
        col.addView(TextView(this).apply {
            text = getString(R.string.settings_footer_version_format, "1.0.0")
            secondaryLook(this)
        }, lpTop(col, 8))
        col.addView(TextView(this).apply { text = "联系邮箱：${AppConfig.CONTACT_EMAIL}"; secondaryLook(this) }, lpTop(col, 8))
        setHeaderPage(getString(R.string.about_page_title), col)
    }

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, AboutActivity::class.java))
        }
    }
}
