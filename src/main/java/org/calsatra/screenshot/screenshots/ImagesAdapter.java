/*
 * Binds each File from setNames to a full-width ImageView whose height follows the image's
 * proportions. The file is decoded again on every bind.
 */
package org.calsatra.screenshot.screenshots;

import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Shows each file that setNames gives as an image, at the full width of its cell.
 */
public class ImagesAdapter extends RecyclerView.Adapter<ImagesAdapter.ViewHolder> {

    /**
     * The list starts empty, so getItemCount is 0 before setNames. setNames swaps in the caller's
     * list without a notify call, so it must run before setAdapter or be followed by one.
     */
    private List<File> names = new ArrayList<>();

    public void setNames(List<File> names) {
        this.names = names;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ImageView imageView = new ImageView(parent.getContext());
        imageView.setLayoutParams(new RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // With WRAP_CONTENT height, adjustViewBounds gives the view the height that keeps the
        // image's aspect ratio at full width.
        imageView.setAdjustViewBounds(true);
        imageView.setPadding(2, 2, 2, 2);
        return new ViewHolder(imageView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // decodeFile returns null for a file that is not an image, which leaves the row blank.
        holder.imageView.setImageBitmap(BitmapFactory.decodeFile(names.get(position).getPath()));
    }

    @Override
    public int getItemCount() {
        return names.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView imageView;

        ViewHolder(ImageView imageView) {
            super(imageView);
            this.imageView = imageView;
        }
    }
}
