/*
 * Cuts a cropped image into square tiles, shows them in a grid and helps post them to Instagram
 * one at a time. onCreate reads the crop extras and sizes the grid. A background thread writes
 * each tile as a JPEG through create(), then builds one GridModel per tile on the UI thread and
 * attaches the Adapter. Each share tap sends linksCopy's last tile to Instagram under request code
 * 333, and onActivityResult then calls nextUi to move the highlight one tile back. Tiles are
 * deleted in onDestroy unless the save button added them to the gallery.
 */
package com.mad.stack;

import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Rect;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.appodeal.ads.Appodeal;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.button.MaterialButton;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

public class GridResultActivity extends AppCompatActivity {

    /**
     * Tile file paths in row-major order, from top-left to bottom-right. The background thread
     * replaces this list, and it is null if slicing failed; the adapter, the save button and
     * onDestroy all read it.
     */
    LinkedList<String> links = new LinkedList<>();
    /**
     * Tiles not yet shared. The last element is always the next one to post, and one is removed
     * each time Instagram returns under request code 333.
     */
    private LinkedList<String> linksCopy = new LinkedList<>();
    private ArrayList<GridModel> gridModels = new ArrayList<>();
    /**
     * Adapter position of the tile marked as next to share. It starts at the last index and counts
     * down in nextUi; once it drops below zero, the share button opens Instagram instead of
     * posting.
     */
    private int pendingIndex;
    private Adapter adapter;
    private int mWidthCard;
    MaterialButton share;
    TextView textView;
    /**
     * Set once the tiles are added to the gallery, so onDestroy keeps the files.
     */
    private boolean isSaved = false;

    /**
     * Display state of one tile: 0 waiting, 1 next to share (blue square), and any other value
     * (nextUi sets 2) already shared, which shows the check mark and hides the number.
     */
    class GridModel {
        int type = 0;

    }

    /**
     * Tiles in a row: three for a grid.
     */
    int columns(float ratio) {
        // The ratio argument is not read, so every grid is three tiles wide, and the row count
        // comes from the ratio alone.
        return 3;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_grid_result);

        //Это toolbar (панель с заголовком также будет содержать кнопки)
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        //recyclerView - для отображения сетки изображений
        //progressBar - будет показыватся на момент нарезки файла на сетку изображений
        //textView - Для отображения текст
        //share - кнопка для публикации картинок
        final RecyclerView recyclerView = findViewById(R.id.recyclerView);
        final ProgressBar progressBar = findViewById(R.id.progressBar);
        textView = findViewById(R.id.textView);
        share = findViewById(R.id.share);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //выходим, если адаптер не установлен и не нарезал изображения
                if (adapter == null) return;

                //если все изображения опубликованы - открываем инстаграм, иначе публикуем следующее
                if (pendingIndex < 0) {
                    Intent newIntent = getPackageManager().getLaunchIntentForPackage("com.instagram.android");
                    if (newIntent != null) {
                        try {
                            startActivity(newIntent);
                        } catch (ActivityNotFoundException ex) {
                            ex.printStackTrace();
                        }
                    }
                } else {
                    // Restyles the button as "next" on every tap, since the first post changes it
                    // from its initial look.
                    share.setText(R.string.next);
                    share.setIcon(null);
                    share.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(GridResultActivity.this, R.color.colorAccent)));
                    //публикуем в инст
                    createInstagramIntent(linksCopy.getLast());
                }
            }
        });

        //save - кнопка для сохранения картинки
        final Button save = findViewById(R.id.save);
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adapter == null) return;
                addImageToGallery(links, GridResultActivity.this);
                Appodeal.show(GridResultActivity.this, Appodeal.INTERSTITIAL);
                Toast.makeText(GridResultActivity.this, R.string.grid_saved, Toast.LENGTH_SHORT).show();
                save.setVisibility(View.GONE);
            }
        });

        // Extras set by MainActivity from the uCrop result; ratio is width divided by height of
        // the crop.
        Uri linkResult = getIntent().getParcelableExtra("resultUri");
        float ratio = getIntent().getFloatExtra("ratio", -1);
        int height = getIntent().getIntExtra("height", -1);
        int width = getIntent().getIntExtra("width", -1);

        // Rows needed for square tiles, for example ratio 3 gives round(1.0) = 1 row, 1.5 gives 2
        // rows and 1 gives 3 rows.
        int row = Math.round(columns(ratio) / ratio);

        recyclerView.setLayoutManager(new GridLayoutManager(this, columns(ratio)));
        // For example, a 1080 px wide screen gives 360 px per column. The list height then
        // reserves 8 dp of margin per row on top of that.
        mWidthCard = UiUtils.getWidthPixels(this) / columns(ratio);
        recyclerView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                (mWidthCard + UiUtils.pxFromDp(this, 8)) * row));
        // The card itself is 8 dp smaller than its column, so the card plus its margin fills the
        // column.
        mWidthCard = mWidthCard - UiUtils.pxFromDp(this, 8);

        new Thread(new Runnable() { // Отдельный поток, чтобы уменьшить нагрузку на UI Thread
            @Override
            public void run() {
                links = create(linkResult, width, height, ratio);

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() { //Передаем обратно в UI Thread
                        progressBar.setVisibility(View.GONE);
                        // Closed while slicing: onDestroy missed these tiles.
                        if (isDestroyed() && links != null) for (String link : links) new File(link).delete();

                        if (links != null) {

                            // Заполняем наш массив моделями для отображения на экране
                            for (int i = 0; i < links.size(); i++) {
                                GridModel gridModel = new GridModel();
                                if (i == links.size() - 1) {
                                    gridModel.type = 1;
                                }
                                gridModels.add(gridModel);
                            }

                            // чтобы запомнить, каому по счету нужно показывать квадрат
                            pendingIndex = gridModels.size() - 1;
                            // создаем копию
                            linksCopy = new LinkedList<>(links);
                            // установка адаптера
                            adapter = new Adapter();
                            // дакем адаптер нашему реюклер виведу
                            recyclerView.setAdapter(adapter);
                        }
                    }
                });
            }
        }).start();
    }

    private void createInstagramIntent(String path) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        shareIntent.setPackage("com.instagram.android");

        shareIntent.setType("image/*");

        File shareFile = new File(path);
        Uri uri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".provider", shareFile) : Uri.fromFile(shareFile);

        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        try {
            // Code 333 is what onActivityResult matches to advance to the next tile.
            startActivityForResult(shareIntent, 333);
        } catch (Exception ex) {
            ex.printStackTrace();
            Toast.makeText(this, "Install the Instagram app!", Toast.LENGTH_SHORT).show();
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any result code, including a cancel, counts the tile as posted and advances.
        if (requestCode == 333) {
            if (linksCopy.size() != 0) {
                linksCopy.removeLast();
                nextUi();
            }
        }
    }

    public void nextUi() {

        // Marks the current tile as shared, then either highlights the one before it or, after
        // tile 0, switches the UI to its finished state.
        gridModels.get(pendingIndex).type = 2;

        // At index 0 the last tile has just been posted: the button becomes an Instagram launcher
        // and the rate prompt and interstitial are shown.
        if (pendingIndex <= 0) {
            share.setText(getString(R.string.instagram));
            share.setBackgroundResource(R.drawable.btn_insta_gradient);
            textView.setText(R.string.grid_text2);

            UiUtils.viewVoteApp(this);
            Appodeal.show(this, Appodeal.INTERSTITIAL);
        } else {
            gridModels.get(pendingIndex - 1).type = 1;
        }
        adapter.notifyDataSetChanged();
        // Decremented after the model updates, so index 0 leads to -1, which the share button
        // checks.
        pendingIndex--;
    }

    private LinkedList<String> create(Uri linkResult, int width, int height, float ratio) {
        LinkedList<String> links = new LinkedList<>();
        try {
            // Same row formula as onCreate, so the number of files matches the grid layout.
            int row = Math.round(columns(ratio) / ratio);
            // путь для сохранения изоражений
            String dir = Environment.getExternalStorageDirectory() + "/" + Environment.DIRECTORY_PICTURES + "/" + getString(R.string.app_name);
            new File(dir).mkdirs(); // создание папки

            File file;
            // One timestamp for all tiles, so one run's files share a name prefix and differ only
            // by the row_column suffix.
            long timeMillis = System.currentTimeMillis();

            for (int h = 0; h < row; h++) {
                for (int w = 0; w < columns(ratio); w++) {
                    //полный путь к файлу, чтобы сохранить изображения
                    file = new File(dir, String.format(Locale.US, "%s_grid_%d_%s.jpg", getString(R.string.app_name), timeMillis, h + "_" + w));

                    //cтрока полного пути к файлу в массив для последующих действий
                    links.add(file.toString());


                    // Integer division drops any remainder pixels. For a 3000x1000 crop with 1
                    // row, tile w=1 is Rect(1000, 0, 2000, 1000); a width of 3001 would leave the
                    // last column of pixels unused.
                    Rect rect = new Rect(width / columns(ratio) * w, height / row * h, width / columns(ratio) * (w + 1), (height / row) * (h + 1));
                    // A new region decoder is opened on the crop file's path for each tile and
                    // recycled after that tile is written.
                    BitmapRegionDecoder decoder = BitmapRegionDecoder.newInstance(linkResult.getEncodedPath(), true);
                    Bitmap bitmap = decoder.decodeRegion(rect, null);

                    OutputStream outputStream = new FileOutputStream(file);
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                    outputStream.flush();
                    outputStream.close();
                    decoder.recycle();
                    bitmap.recycle();
                }
            }
            return links;
        } catch (Exception e) {
            e.printStackTrace();
            for (String link : links) new File(link).delete();
        }
        // Any failure while slicing deletes the tiles and returns null instead of a partial list.
        return null;
    }

    private class Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_grid_result, parent, false);

            // Cards are square, using the width computed in onCreate after the margin was taken
            // off.
            view.findViewById(R.id.cardView).setLayoutParams(new FrameLayout.LayoutParams(mWidthCard, mWidthCard));
            return new Holder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
            Holder holder = (Holder) viewHolder;
            // The model and the image are both looked up by the same position, so gridModels and
            // links must stay the same length and order.
            GridModel gridModel = gridModels.get(holder.getAdapterPosition());

            Glide.with(holder.imageView.getContext())
                    .load(links.get(holder.getAdapterPosition()))
                    .apply(RequestOptions.centerCropTransform())
                    .into(holder.imageView);

            if (gridModel.type == 0) {
                holder.square.setBackgroundResource(R.drawable.bg_square_trans);
                holder.imageCheck.setVisibility(View.INVISIBLE);
                holder.textView.setVisibility(View.VISIBLE);
            } else if (gridModel.type == 1) {
                holder.square.setBackgroundResource(R.drawable.bg_square_blue);
                holder.imageCheck.setVisibility(View.INVISIBLE);
                holder.textView.setVisibility(View.VISIBLE);
            } else {
                holder.square.setBackgroundResource(R.drawable.bg_square_trans);
                holder.imageCheck.setVisibility(View.VISIBLE);
                holder.textView.setVisibility(View.INVISIBLE);
            }
            // The badge counts down from the end, so the bottom-right tile shows 1, the order in
            // which it is posted.
            holder.textView.setText(String.valueOf(links.size() - i));

        }

        @Override
        public int getItemCount() {
            return links.size();
        }

        class Holder extends RecyclerView.ViewHolder {
            public View square;
            public ImageView imageCheck;
            public ImageView imageView;
            public TextView textView;

            public Holder(@NonNull View itemView) {
                super(itemView);
                square = itemView.findViewById(R.id.square);
                imageCheck = itemView.findViewById(R.id.imageCheck);
                imageView = itemView.findViewById(R.id.imageView);
                textView = itemView.findViewById(R.id.textView);
                // Tiles are for display only and take no touches.
                itemView.setEnabled(false);
            }
        }
    }

    private void addImageToGallery(List<String> filePath, Context context) {
        for (String path : filePath) {
            ContentValues values = new ContentValues();
            // One MediaStore row per tile, pointing at the existing file through the DATA column
            // rather than copying it.
            values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            values.put(MediaStore.MediaColumns.DATA, path);
            context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            callBroadCast(path);

        }
        // After the per-file requests, all paths are scanned together in one request.
        MediaScannerConnection.scanFile(context,
                filePath.toArray(new String[filePath.size()]), null,
                null);
        isSaved = true;

    }

    public void callBroadCast(String path) {

        // Scans the app's picture folder, then broadcasts a scan request for the single file at
        // path.
        MediaScannerConnection.scanFile(this,
                new String[]{Environment.getExternalStorageDirectory() + "/" + Environment.DIRECTORY_PICTURES + "/" + getString(R.string.app_name)},
                null, new MediaScannerConnection.OnScanCompletedListener() {
                    public void onScanCompleted(String path, Uri uri) {
                    }
                });

        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(path))));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unsaved tiles are deleted when the screen closes. If slicing is still running, links is
        // empty or null here, and the UI-thread callback deletes the tiles instead.
        if (!isSaved && links != null)
            for (String link : links) {
                File file = new File(link);
                if (file.exists()) {
                    file.delete();
                }
            }
    }

}
