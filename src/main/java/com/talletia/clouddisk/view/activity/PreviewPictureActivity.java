/*
 * Shows a swipeable full-screen preview of pictures from a list of FileEntry received as the
 * "pictures" extra. The "selectedFile" path picks the starting page. One PreviewPagerAdapter
 * serves as both the pager's adapter and its page-change listener, and it receives this activity.
 * pictures, currentIndex and pictureNameView are package-visible, so classes in this package can
 * read and change them. Download and share act on pictures.get(currentIndex), so they follow
 * whatever page currentIndex last pointed to. When the screen is destroyed, all thumbnail loads
 * are cancelled.
 */
package com.talletia.clouddisk.view.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.download.PcsFileEntry;
import com.talletia.clouddisk.app.R;
import com.talletia.clouddisk.data.FileEntry;
import com.talletia.clouddisk.service.task.ThumbnailLoader;
import com.talletia.clouddisk.service.task.TransferLauncher;
import com.talletia.clouddisk.task.ShareLinkTask;

import java.util.ArrayList;
import java.util.List;

public class PreviewPictureActivity extends BaseActivity implements
        View.OnClickListener {
    private RelativeLayout titleBar;
    private LinearLayout bottomBar;
    private ImageView backButton;
    private ViewPager pictureViewPager;
    private TextView downloadButton;
    private TextView shareButton;
    TextView pictureNameView;

    /** pictures to preview. */
    List<FileEntry> pictures = new ArrayList<FileEntry>();

    /** index of the shown picture. */
    int currentIndex;

    private PreviewPagerAdapter pagerAdapter;

    @Override
    public void onClick(View v) {

        // A tap on R.id.picture toggles the title and bottom bars together. Any state other than
        // GONE counts as shown, so such a tap hides both bars.
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.picture:

                if (titleBar.getVisibility() == View.GONE) {
                    titleBar.setVisibility(View.VISIBLE);
                    bottomBar.setVisibility(View.VISIBLE);

                } else {
                    titleBar.setVisibility(View.GONE);
                    bottomBar.setVisibility(View.GONE);

                }
                break;
            case R.id.btnDownload:
                TransferLauncher transferLauncher = new TransferLauncher();
                // Passes only the path of the current picture to TransferLauncher.
                transferLauncher.startTransfer(pictures.get(currentIndex).getPath());
                break;
            case R.id.btnShare:
                // ShareLinkTask takes a list, so the current picture is wrapped as a single entry
                // carrying its path and size.
                List<PcsFileEntry> entryList = new ArrayList<PcsFileEntry>();
                PcsFileEntry fileInfo = new PcsFileEntry();
                fileInfo.path = pictures.get(currentIndex).getPath();
                fileInfo.size = pictures.get(currentIndex).getSize();
                entryList.add(fileInfo);
                new ShareLinkTask(PreviewPictureActivity.this,
                        entryList).execute();
                break;

            default:
                break;
        }

    }

    /** index of the picture selected at launch. */
    private int initialIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.preview_picture_activity);
        // This unchecked cast replaces the empty list the field started with.
        pictures = (List) this.getIntent().getSerializableExtra("pictures");
        String selectedFile = this.getIntent().getExtras()
                .getString("selectedFile");
        // The first entry whose path equals selectedFile wins. If none matches, initialIndex keeps
        // its default of 0. For example, with paths a, b, c and "b" selected, the start page is 1.
        for (int i = 0, size = pictures.size(); i < size; i++) {
            if (pictures.get(i).getPath().equals(selectedFile)) {
                initialIndex = i;
                break;
            }
        }
        currentIndex = initialIndex;
        titleBar = (RelativeLayout)findViewById(R.id.preview_picture_title);
        bottomBar = (LinearLayout)findViewById(R.id.preview_picture_bottom);
        backButton = (ImageView)findViewById(R.id.back);
        pictureViewPager = (ViewPager)findViewById(R.id.picture_view_pager);
        downloadButton = (TextView)findViewById(R.id.btnDownload);
        shareButton = (TextView)findViewById(R.id.btnShare);
        pagerAdapter = new PreviewPagerAdapter(PreviewPictureActivity.this);
        // The listener is registered before setCurrentItem, so a jump to a non-zero start page is
        // reported to it.
        pictureViewPager.setOnPageChangeListener(pagerAdapter);
        pictureViewPager.setAdapter(pagerAdapter);
        pictureNameView = (TextView)findViewById(R.id.preview_picture_name);
        pictureViewPager.setCurrentItem(initialIndex);
        // No page change is reported for page 0, so the name of the launch picture is set here.
        pagerAdapter.onPageSelected(initialIndex);
        backButton.setOnClickListener(this);
        downloadButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);

    }

    /**
     * (non-Javadoc).
     * 
     * @see com.talletia.clouddisk.view.activity.BaseActivity#onDestroy()
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // cancel all gallery task
        new ThumbnailLoader();
        ThumbnailLoader.cancelAll();
    }

}
