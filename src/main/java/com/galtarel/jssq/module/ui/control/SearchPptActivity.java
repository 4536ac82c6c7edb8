/*
 * Builds a name-sorted list of local files from the saved scan result and shows it in a
 * RecyclerView, with an empty-state text when nothing is left. A tap opens the upload screen for
 * that file. The list is read in initView only.
 */
package com.galtarel.jssq.module.ui.control;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.galtarel.jssq.R;
import com.galtarel.jssq.adapter.PPTLocationAdapter;
import com.galtarel.jssq.module.base.BaseActivity;
import com.galtarel.jssq.utils.SharePrefHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

/**
 * Lists the .ppt/.pptx/.pdf files that MainActivity's storage scan saved under "file"; a tap
 * opens the upload screen with that file.
 */
public class SearchPptActivity extends BaseActivity implements RecyclerArrayAdapter.OnItemClickListener {
    RecyclerView rv_ppt;
    TextView tv_empty;
    PPTLocationAdapter adapter;

    @Override
    protected int setLayoutId() {
        return R.layout.activity_search_ppt;
    }

    @Override
    protected void findView() {
        rv_ppt = (RecyclerView) findViewById(R.id.rv_ppt);
        tv_empty = (TextView) findViewById(R.id.tv_empty);
    }

    @Override
    protected void initView() {
        tv_center.setText("本地PPT");
        rv_ppt.setLayoutManager(new LinearLayoutManager(this));
        adapter = new PPTLocationAdapter(this);
        rv_ppt.setAdapter(adapter);
        List<File> files = getLocalFiles();
        adapter.addAll(files);
        adapter.setOnItemClickListener(this);
        // The empty text follows the filtered list, so a saved set whose paths all point to
        // deleted files still shows it.
        tv_empty.setVisibility(files.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * The scan result is a serialized Set of absolute paths. Paths whose file is gone are left out.
     */
    private List<File> getLocalFiles() {
        List<File> files = new ArrayList<>();
        SharePrefHelper.getInstance(this);
        Object saved = SharePrefHelper.getAsObject("file");
        // A missing value or any non-Set value leaves the list empty. Entries become paths through
        // String.valueOf, so a null entry becomes the path "null" and is dropped by isFile.
        if (saved instanceof Set) {
            for (Object path : (Set) saved) {
                File file = new File(String.valueOf(path));
                if (file.isFile()) {
                    files.add(file);
                }
            }
        }
        // Case-insensitive name order, for example "a.pdf", "B.pptx", "c.ppt".
        Collections.sort(files, new Comparator<File>() {
            @Override
            public int compare(File f1, File f2) {
                return f1.getName().compareToIgnoreCase(f2.getName());
            }
        });
        return files;
    }

    @Override
    public void onItemClick(int position) {
        File file = adapter.getItem(position);
        Intent intent = new Intent(this, ActivityUploadPpt.class);
        // ActivityUploadPpt receives the absolute path under the "filePath" extra.
        intent.putExtra("filePath", file.getAbsolutePath());
        startActivity(intent);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }
}
