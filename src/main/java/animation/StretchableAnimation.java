/*
 * Draws a texture region as a nine-patch-like grid whose cells can stretch or tile, and can step
 * through animation frames. stretchX and stretchY hold inclusive start/end pixel pairs. draw
 * splits the scaled region into alternating fixed and stretched rows and columns, sizes each cell
 * from the target size and stretchMode, and passes it to drawTiled, which emits one quad through
 * drawQuad or repeats the cell as scrolling tiles. While dirty is set, each draw first calls
 * update, which advances stateTime and the scroll offsets and, when frames is non-empty, swaps in
 * the frame getFrame picks for playMode. The vertex buffer and a static scratch Color are reused
 * for every quad.
 */
package animation;

import com.badlogic.gdx.Gdx;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.RandomXS128;

import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Array;

public class StretchableAnimation extends TextureRegionDrawable {

    /**
     * Pixel indices as inclusive start/end pairs, so each length must be even; the pair {4, 7}
     * marks 4 stretchable pixels. Y indices count from the edge drawn at the bottom, which draw
     * maps to the region's V2.
     */
    public int[] stretchX, stretchY;
    /**
     * Selects the getFrame branch: 1 reverse once, 2 loop (the default), 3 loop reversed, 4
     * ping-pong, 5 random, and any other value plays once and holds the last frame.
     */
    public int playMode = 2;
    /**
     * Multiply the region's pixel size and every stretch index in draw; the target width and
     * height are not scaled.
     */
    public float scaleX = 1f, scaleY = 1f;
    /**
     * Decides how fixed cells shrink once the target is no larger than their total: 1 keeps each
     * cell's start and cuts the rest, 2 cuts from the start, 3 keeps natural size, and any other
     * value squashes proportionally.
     */
    public int stretchMode = 0;
    /**
     * A value from 0 to 100 inclusive that playMode 5 adds to the frame number when reseeding;
     * transient keeps it out of Java serialization.
     */
    public transient int seed = MathUtils.random(100);

    /**
     * Unchecked, so callers of draw are not forced to catch it.
     */
    public static class InvalidFrameIndexException extends RuntimeException {}

    /**
     * The fields refer to the given arrays, so later changes to them affect drawing; setRegion
     * also sets the minimum size to the frame's pixel size.
     */
    public StretchableAnimation(int[] stretchX, int[] stretchY, boolean tiled, TextureRegion frame) {
        super();
        this.stretchX = stretchX;
        this.stretchY = stretchY;
        this.tiled = tiled;
        setRegion(frame);
    }

    /**
     * update adds speed times delta seconds to the offsets, and drawTiled scrolls tiles by the
     * offsets.
     */
    public float speedX, speedY, offsetX, offsetY;
    /**
     * Seconds played; getFrame divides it by frameDuration to get a frame number.
     */
    public float stateTime;

    /**
     * Called only from draw; the dirty argument becomes the new dirty flag.
     */
    private void update(float delta, boolean dirty) {
        this.dirty = dirty;
        stateTime += delta;
        offsetX += speedX * delta;
        offsetY += speedY * delta;
        Array<TextureRegion> frames = this.frames;
        // Skipped while frames is null or empty, which leaves the constructor's region in place.
        if (frames != null && frames.size > 0) {
            TextureRegion newFrame = getCurrentFrame();
            // Width and height are read before setRegion(newFrame) and set again after it, so a
            // frame change keeps the drawn size.
            if (getRegion() == null || !getRegion().equals(newFrame)) {
                float w = getMinWidth();
                float h = getMinHeight();
                setRegion(newFrame);
                setMinWidth(w);
                setMinHeight(h);
            }
        }
    }

    // Draws one cell; stretched cells are repeated as tiles (scrolled by the offset) when tiling is on
    private void drawTiled(Batch batch, Texture texture, float x, float y, float drawX, float drawY, float width, float height,
            float u1, float v1, float u2, float v2, float srcX1, float srcX2, float srcY1, float srcY2,
            boolean fixedX, boolean fixedY, boolean repeatX, boolean repeatY) {
        // Only cells flagged to repeat are tiled, and only when tiled is set; all other cells fall
        // through to one stretched quad.
        if ((repeatX || repeatY) && tiled) {
            float tileWidth = srcX2 - srcX1;
            // Java's % keeps the dividend's sign, so a negative remainder is moved into [0,
            // tileWidth): offsetX -3 with tileWidth 10 gives -3, then shiftX 7.
            float remainderX = offsetX % tileWidth;
            float shiftX = remainderX < 0.0F ? remainderX + tileWidth : remainderX;
            float tileHeight = srcY2 - srcY1;
            float remainderY = offsetY % tileHeight;
            float shiftY = remainderY < 0.0F ? remainderY + tileHeight : remainderY;
            // Tiles start at shiftY, so the strip [0, shiftY) below them gets the top shiftY of a
            // tile, drawn here before the full rows.
            if (repeatY) {
                // Bottom-left corner piece, shiftX wide and shiftY tall, showing the tile's
                // top-right end when both axes repeat.
                if (repeatX && shiftX > 0.0F) {
                    float partWidth = Math.min(shiftX, width);
                    float partHeight = Math.min(shiftY, height);
                    float uSpan = u2 - u1;
                    float vSpan = v1 - v2;
                    // vSpan / negTileHeight equals (v2 - v1) / tileHeight, so the expressions
                    // below step from v2 toward v1 by shiftY / tileHeight of the tile.
                    float negTileHeight = srcY1 - srcY2;
                    // The min and max clip the piece when it is narrower than the shift: tileWidth
                    // 10, shiftX 4 and width 2 give u from u2 - 0.4 uSpan to u2 - 0.2 uSpan.
                    drawQuad(batch, texture, x + drawX, y + drawY, partWidth, partHeight, u2 - uSpan * shiftX / tileWidth,
                            v2 - vSpan * shiftY / negTileHeight,
                            Math.min(u2, u2 - uSpan * (shiftX - width) / tileWidth),
                            Math.max(v2, v2 - vSpan * (shiftY - height) / negTileHeight));
                }
                // The tileWidth > 0 check stops a zero-width tile from looping forever, since
                // tileX would never advance.
                for (float tileX = repeatX ? shiftX : 0.0F; tileX < width && tileWidth > 0.0F; tileX += tileWidth) {
                    float quadX = x + drawX + tileX;
                    float quadY = y + drawY;
                    float remainingWidth = width - tileX;
                    float partWidth = Math.min(tileWidth, remainingWidth);
                    float partHeight = Math.min(shiftY, height);
                    float vSpan = v1 - v2;
                    float negTileHeight = srcY1 - srcY2;
                    float quadV1 = v2 - vSpan * shiftY / negTileHeight;
                    float quadU2;
                    if (fixedX) {
                        quadU2 = u2;
                    } else {
                        // With fixedX false the last tile is cropped: 3 remaining pixels of a
                        // 10-wide tile keep the first 30% of its u range, while fixedX true
                        // squeezes the whole tile in.
                        quadU2 = u1 + (u2 - u1) * remainingWidth / tileWidth;
                    }
                    drawQuad(batch, texture, quadX, quadY, partWidth, partHeight, u1, quadV1, Math.min(u2, quadU2),
                            Math.max(v2, v2 - vSpan * (shiftY - height) / negTileHeight));
                }
            }
            // Full rows start above the bottom strip when Y repeats, otherwise at 0.
            for (float tileY = repeatY ? shiftY : 0.0F; tileY < height; tileY += tileHeight) {
                // A non-positive tile height would never advance tileY, so drawing of this cell
                // stops here.
                if (!(tileHeight > 0.0F)) {
                    return;
                }
                // Left piece of each row fills [0, shiftX) with the right end of the tile.
                if (repeatX && shiftX > 0.0F) {
                    float quadX = x + drawX;
                    float quadY = y + drawY + tileY;
                    float partWidth = Math.min(shiftX, width);
                    float remainingHeight = height - tileY;
                    float partHeight = Math.min(tileHeight, remainingHeight);
                    float uSpan = u2 - u1;
                    float quadU1 = u2 - uSpan * shiftX / tileWidth;
                    drawQuad(batch, texture, quadX, quadY, partWidth, partHeight, quadU1, v1,
                            Math.min(u2, u2 - uSpan * (shiftX - width) / tileWidth),
                            Math.max(v2, fixedY ? v2 : v1 + (v2 - v1) * remainingHeight / tileHeight));
                }
                for (float tileX = repeatX ? shiftX : 0.0F; tileX < width && tileWidth > 0.0F; tileX += tileWidth) {
                    float quadX = x + drawX + tileX;
                    float quadY = y + drawY + tileY;
                    float remainingWidth = width - tileX;
                    float partWidth = Math.min(tileWidth, remainingWidth);
                    float remainingHeight = height - tileY;
                    float partHeight = Math.min(tileHeight, remainingHeight);
                    float quadU2 = Math.min(u2, fixedX ? u2 : u1 + (u2 - u1) * remainingWidth / tileWidth);
                    float quadV2;
                    if (fixedY) {
                        quadV2 = v2;
                    } else {
                        quadV2 = v1 + (v2 - v1) * remainingHeight / tileHeight;
                    }
                    drawQuad(batch, texture, quadX, quadY, partWidth, partHeight, u1, v1, quadU2, Math.max(v2, quadV2));
                }
            }
            return;
        }
        // Fixed cells, and stretch cells when tiled is off, are stretched as one quad over the
        // whole cell.
        drawQuad(batch, texture, x + drawX, y + drawY, width, height, u1, v1, u2, v2);
    }

    /**
     * Writes one quad of four vertices, each as x, y, packed color, u, v, in the order lower-left,
     * upper-left, upper-right, lower-right, so vertices must hold exactly 20 floats. A null corner
     * color falls back to opaque white and goes through tempColor.mul(batch.getColor()) before
     * packing.
     */
    private void drawQuad(Batch batch, Texture texture, float x, float y, float width, float height, float u1, float v1, float u2, float v2) {
        vertices[0] = x;
        vertices[1] = y;
        tempColor.set(lowerLeftColor == null ? defaultColor : lowerLeftColor);
        vertices[2] = tempColor.mul(batch.getColor()).toFloatBits();
        vertices[3] = u1;
        vertices[4] = v1;
        vertices[5] = x;
        vertices[6] = y + height;
        tempColor.set(upperLeftColor == null ? defaultColor : upperLeftColor);
        vertices[7] = tempColor.mul(batch.getColor()).toFloatBits();
        vertices[8] = u1;
        vertices[9] = v2;
        vertices[10] = x + width;
        vertices[11] = y + height;
        tempColor.set(upperRightColor == null ? defaultColor : upperRightColor);
        vertices[12] = tempColor.mul(batch.getColor()).toFloatBits();
        vertices[13] = u2;
        vertices[14] = v2;
        vertices[15] = x + width;
        vertices[16] = y;
        tempColor.set(lowerRightColor == null ? defaultColor : lowerRightColor);
        vertices[17] = tempColor.mul(batch.getColor()).toFloatBits();
        vertices[18] = u2;
        vertices[19] = v1;

        batch.draw(texture, vertices, 0, vertices.length);
    }

    private Color lowerLeftColor, upperLeftColor, upperRightColor, lowerRightColor;

    /**
     * Always throws, so code drawing this drawable must use the five-argument draw.
     */
    @Override
    @Deprecated
    public void draw(Batch batch, float x, float y, float originX, float originY, float width, float height, float scaleX, float scaleY, float rotation) {
        throw new UnsupportedOperationException();
    }

    /**
     * Set by the constructor; when false, stretch cells become one stretched quad instead of
     * repeated tiles.
     */
    public boolean tiled;

    /**
     * update swaps frames only when this is non-null and non-empty, while getFrame reads it
     * directly and so needs a non-empty array.
     */
    private Array<TextureRegion> frames;

    public void setSpeedY(float speedY) {
        this.speedY = speedY;
    }

    /**
     * Uses the current stateTime, which only update advances.
     */
    public TextureRegion getCurrentFrame() {
        return getFrame(stateTime);
    }

    public void setPlayMode(int mode) {
        playMode = mode;
    }

    @Override
    public void draw(Batch batch, float x, float y, float width, float height) {
        // update is always passed dirty = true, so once set, the animation advances by Gdx.graphics.getDeltaTime()
        // on every draw.
        if (dirty) {
            update(Gdx.graphics.getDeltaTime(), true);
        }
        // Every stretchX value must lie in [0, getRegion().getRegionWidth()). Otherwise InvalidFrameIndexException is
        // thrown before anything is drawn.
        for (float i : stretchX) {
            if (i < 0 || i >= getRegion().getRegionWidth())
            throw new InvalidFrameIndexException();
        }
        TextureRegion frame = getRegion();
        Texture texture = frame.getTexture();
        float sw = frame.getRegionWidth() * scaleX;
        float sh = frame.getRegionHeight() * scaleY;
        // u and u2 span the region left to right; v comes from getV2 and v2 from getV, so v maps
        // to the bottom of each drawn cell and vRange is the signed V distance to the top.
        float u = frame.getU();
        float u2 = frame.getU2();
        float v = frame.getV2();
        float v2 = frame.getV();
        float uRange = u2 - u;
        float vRange = v2 - v;

        // Extra space to share among stretched columns and rows, negative when the target is
        // smaller than the scaled region; floor drops the target's fractional pixel.
        float xs = MathUtils.floor(width) - sw;
        float ys = MathUtils.floor(height) - sh;

        float nx = 0, ny = 0;
        // nx counts stretchable pixels: pairs {4, 7} and {10, 10} give 4 + 1 = 5.
        for (int i = 0; i < stretchX.length; i += 2) {
            nx += stretchX[i + 1] - stretchX[i] + 1;
        }
        float stx = nx * scaleX;
        for (int i = 0; i < stretchY.length; i += 2) {
            ny += stretchY[i + 1] - stretchY[i] + 1;
        }
        float sty = ny * scaleY;

        float usedY = 0.0F;
        float rowStart = 0.0F;
        int row = 0;
        float drawY = 0.0F;
        // Each pass draws one fixed row and then, while an entry remains, the stretched row of the
        // next pair, so row advances by two per pair; with stretchY {4, 7} at scale 1 the rows are
        // fixed [0, 4), stretched [4, 8), fixed [8, sh).
        while (row <= stretchY.length) {
            float rowEnd = row < stretchY.length ? stretchY[row] * scaleY : sh;
            // fixedHeight is the natural height of all fixed rows together.
            float fixedHeight = sh - sty;
            // When the fixed parts don't fit, stretchMode decides how they shrink
            float rowHeight;
            if (height > fixedHeight || stretchMode == 3) {
                rowHeight = rowEnd - rowStart;
            } else if (stretchMode == 1) {
                // Mode 1 with fixed segments 4 and 8 and a target of 6: the first keeps 4, the
                // second gets the remaining 2, and any later one gets 0.
                rowHeight = Math.min(rowEnd - rowStart, height - usedY);
                usedY += rowHeight;
            } else if (stretchMode == 2) {
                // Mode 2 with the same segments: skipped starts at 6, so the first segment drops
                // to 0 and adds 4 to usedY, then the second sees skipped 2 and keeps 6.
                float skipped = fixedHeight - height - usedY;
                float segment = rowEnd - rowStart;
                rowHeight = MathUtils.clamp(segment - skipped, 0.0F, segment);
                usedY += MathUtils.clamp(skipped, 0.0F, segment);
            } else {
                // Every fixed row scales by height / fixedHeight, so a target of 6 against 12
                // halves each row.
                rowHeight = (rowEnd - rowStart) * height / fixedHeight;
            }
            rowHeight = Math.max(rowHeight, 0.0F);

            float usedX = 0.0F;
            int column = 0;
            float columnStart = 0.0F;
            float drawX = 0.0F;
            // The same walk over stretchX, alternating fixed and stretched columns within this
            // row.
            while (column <= stretchX.length) {
                float columnEnd = column < stretchX.length ? stretchX[column] * scaleX : sw;
                float fixedWidth = sw - stx;
                float columnWidth;
                if (width > fixedWidth || stretchMode == 3) {
                    columnWidth = columnEnd - columnStart;
                } else if (stretchMode == 1) {
                    columnWidth = Math.min(columnEnd - columnStart, width - usedX);
                    usedX += columnWidth;
                } else if (stretchMode == 2) {
                    float skipped = fixedWidth - width - usedX;
                    float segment = columnEnd - columnStart;
                    columnWidth = MathUtils.clamp(segment - skipped, 0.0F, segment);
                    usedX += MathUtils.clamp(skipped, 0.0F, segment);
                } else {
                    columnWidth = (columnEnd - columnStart) * width / fixedWidth;
                }
                columnWidth = Math.max(columnWidth, 0.0F);

                float cellU1, cellV1, cellU2, cellV2;
                // The UVs follow the sizing: mode 1 cuts the texture at the drawn width, mode 2
                // keeps the cell's far end, and other modes map the full cell.
                if (stretchMode == 1) {
                    cellU1 = u + uRange * columnStart / sw;
                    cellV1 = v + vRange * rowStart / sh;
                    cellU2 = u + uRange * Math.min(columnStart + columnWidth, columnEnd) / sw;
                    cellV2 = v + vRange * Math.min(rowStart + rowHeight, rowEnd) / sh;
                } else if (stretchMode == 2) {
                    cellU1 = u + Math.max(columnEnd - columnWidth, columnStart) * uRange / sw;
                    cellV1 = v + Math.max(rowEnd - rowHeight, rowStart) * vRange / sh;
                    cellU2 = u + uRange * columnEnd / sw;
                    cellV2 = v + vRange * rowEnd / sh;
                } else {
                    cellU1 = u + uRange * columnStart / sw;
                    cellV1 = v + vRange * rowStart / sh;
                    cellU2 = u + uRange * columnEnd / sw;
                    cellV2 = v + vRange * rowEnd / sh;
                }
                // A fixed cell repeats on neither axis, so drawTiled draws it as one quad.
                drawTiled(batch, texture, x, y, drawX, drawY, columnWidth, rowHeight, cellU1, cellV1, cellU2, cellV2,
                        columnStart, columnEnd, rowStart, rowEnd, true, true, false, false);
                drawX += columnWidth;
                column++;
                if (column < stretchX.length) {
                    // stretchX[column] is now the pair's end index, and +1 makes it exclusive.
                    columnStart = (stretchX[column] + 1) * scaleX;
                    float columnStretch = columnStart - columnEnd;
                    // Each stretch column gets its natural width plus a share of xs in proportion
                    // to its size: sw 16, stretchX {4, 7} and width 40 give xs 24 and 4 + 24 * 4 /
                    // 4 = 28, so 4 + 28 + 8 = 40.
                    float stretchedWidth = Math.max(columnStretch + xs * columnStretch / stx, 0.0F);
                    float stretchU1 = u + uRange * columnEnd / sw;
                    float stretchU2 = u + uRange * columnStart / sw;
                    float stretchV1, stretchV2;
                    // The V range matches the fixed cells of this row, so mode 1 and mode 2
                    // cropping lines up across it.
                    if (stretchMode == 2) {
                        stretchV1 = v + Math.max(rowStart, rowEnd - rowHeight) * vRange / sh;
                        stretchV2 = v + vRange * rowEnd / sh;
                    } else {
                        stretchV1 = v + vRange * rowStart / sh;
                        stretchV2 = v + vRange * (stretchMode == 1 ? Math.min(rowStart + rowHeight, rowEnd) : rowEnd) / sh;
                    }
                    // Inset by half a texel so linear filtering doesn't bleed in neighbouring pixels
                    if (texture.getMagFilter() == Texture.TextureFilter.Linear || texture.getMinFilter() == Texture.TextureFilter.Linear) {
                        stretchU1 += 0.5F / texture.getWidth();
                        stretchU2 -= 0.5F / texture.getWidth();
                    }
                    // Repeats horizontally when tiled; srcX runs from columnEnd to columnStart, so
                    // the natural stretch width becomes the tile width.
                    drawTiled(batch, texture, x, y, drawX, drawY, stretchedWidth, rowHeight, stretchU1, stretchV1, stretchU2, stretchV2,
                            columnEnd, columnStart, rowStart, rowEnd, false, true, true, false);
                    drawX += stretchedWidth;
                    column++;
                } else {
                    // Reached only after the last fixed column, where column already exceeds
                    // stretchX.length, so the loop ends.
                    columnStart = columnEnd;
                }
            }
            drawY += rowHeight;
            row++;
            if (row < stretchY.length) {
                // The stretched row covers [rowEnd, rowStart) of the source, which is why the
                // arguments to drawTiled below are swapped.
                rowStart = (stretchY[row] + 1) * scaleY;
                float rowStretch = rowStart - rowEnd;
                // When height is at most fixedHeight, ys is at most -sty, so this clamps to 0 and
                // only fixed rows take space.
                float stretchedHeight = Math.max(rowStretch + ys * rowStretch / sty, 0.0F);
                // The column walk restarts for this row with the same width rules.
                usedX = 0.0F;
                column = 0;
                columnStart = 0.0F;
                drawX = 0.0F;
                while (column <= stretchX.length) {
                    float columnEnd = column < stretchX.length ? stretchX[column] * scaleX : sw;
                    float fixedWidth = sw - stx;
                    float columnWidth;
                    if (width > fixedWidth || stretchMode == 3) {
                        columnWidth = columnEnd - columnStart;
                    } else if (stretchMode == 1) {
                        columnWidth = Math.min(columnEnd - columnStart, width - usedX);
                        usedX += columnWidth;
                    } else if (stretchMode == 2) {
                        float skipped = fixedWidth - width - usedX;
                        float segment = columnEnd - columnStart;
                        columnWidth = MathUtils.clamp(segment - skipped, 0.0F, segment);
                        usedX += MathUtils.clamp(skipped, 0.0F, segment);
                    } else {
                        columnWidth = (columnEnd - columnStart) * width / fixedWidth;
                    }
                    columnWidth = Math.max(columnWidth, 0.0F);

                    float cellU1, cellU2;
                    if (stretchMode == 1) {
                        cellU1 = u + uRange * columnStart / sw;
                        cellU2 = u + uRange * Math.min(columnStart + columnWidth, columnEnd) / sw;
                    } else if (stretchMode == 2) {
                        cellU1 = u + Math.max(columnEnd - columnWidth, columnStart) * uRange / sw;
                        cellU2 = u + uRange * columnEnd / sw;
                    } else {
                        cellU1 = u + uRange * columnStart / sw;
                        cellU2 = u + uRange * columnEnd / sw;
                    }
                    // The V span runs from the pair's lower edge (rowEnd) to its upper one
                    // (rowStart), with no mode cropping because the row uses the stretched height.
                    float cellV1 = v + vRange * rowEnd / sh;
                    float cellV2 = v + vRange * rowStart / sh;
                    // Only V is inset here, so fixed columns keep their exact U edges.
                    if (texture.getMagFilter() == Texture.TextureFilter.Linear || texture.getMinFilter() == Texture.TextureFilter.Linear) {
                        cellV1 -= 0.5F / texture.getHeight();
                        cellV2 += 0.5F / texture.getHeight();
                    }
                    drawTiled(batch, texture, x, y, drawX, drawY, columnWidth, stretchedHeight, cellU1, cellV1, cellU2, cellV2,
                            columnStart, columnEnd, rowEnd, rowStart, true, false, false, true);
                    drawX += columnWidth;
                    column++;
                    if (column < stretchX.length) {
                        columnStart = (stretchX[column] + 1) * scaleX;
                        float columnStretch = columnStart - columnEnd;
                        float stretchedWidth = Math.max(columnStretch + xs * columnStretch / stx, 0.0F);
                        float stretchU1 = u + uRange * columnEnd / sw;
                        float stretchV1 = v + vRange * rowEnd / sh;
                        float stretchU2 = u + uRange * columnStart / sw;
                        float stretchV2 = v + vRange * rowStart / sh;
                        if (texture.getMagFilter() == Texture.TextureFilter.Linear || texture.getMinFilter() == Texture.TextureFilter.Linear) {
                            stretchU1 += 0.5F / texture.getWidth();
                            stretchU2 -= 0.5F / texture.getWidth();
                            stretchV1 -= 0.5F / texture.getHeight();
                            stretchV2 += 0.5F / texture.getHeight();
                        }
                        // The center cell stretches both ways and tiles on both axes when tiled is
                        // set.
                        drawTiled(batch, texture, x, y, drawX, drawY, stretchedWidth, stretchedHeight, stretchU1, stretchV1, stretchU2, stretchV2,
                                columnEnd, columnStart, rowEnd, rowStart, false, false, true, true);
                        drawX += stretchedWidth;
                        column++;
                    } else {
                        columnStart = columnEnd;
                    }
                }
                drawY += stretchedHeight;
                row++;
            } else {
                rowStart = rowEnd;
            }
        }
    }

    /**
     * frameNumber is the count of whole frameDuration periods in stateTime.
     */
    public TextureRegion getFrame(float stateTime) {
        switch (playMode) {
            // reversed
            case 1 -> {
                int frameNumber = (int)(stateTime / frameDuration);
                // With 4 frames, frame numbers 0 to 3 give indices 3 to 0, and later numbers stay
                // at 0.
                return frames.get(frames.size - 1 - (frameNumber >= frames.size ? frames.size - 1 : frameNumber));
            }
            // loop
            case 2 -> {
                int frameNumber = (int)(stateTime / frameDuration) % frames.size;
                return frames.get(frameNumber);
            }
            // loop reversed
            case 3 -> {
                int frameNumber = (int)(stateTime / frameDuration);
                return frames.get(frames.size - 1 - frameNumber % frames.size);
            }
            // loop ping-pong
            case 4 -> {
                int frameNumber = (int)(stateTime / frameDuration);
                // 4 frames give a cycle of 6 that maps 0 to 5 onto 0, 1, 2, 3, 2, 1; a single
                // frame gives 0, which is set to 1 so the modulo has a non-zero divisor.
                int cycleLength = frames.size * 2 - 2;
                if (cycleLength == 0) cycleLength = 1;

                int i = frameNumber % cycleLength;
                if (i >= frames.size) i = cycleLength - i;
                return frames.get(i);
            }
            // loop random
            case 5 -> {
                int frameNumber = (int)(stateTime / frameDuration);
                // Reseeding with seed + frameNumber makes the pick depend only on those two
                // values, so it holds for a whole frame duration whatever the shared generator did
                // before.
                sharedRandom.setSeed(seed + frameNumber);
                return frames.get(sharedRandom.nextInt(frames.size));
            }
            // normal
            default -> {
                int frameNumber = (int)(stateTime / frameDuration);
                // Plays once and holds the last frame.
                return frames.get(frameNumber >= frames.size ? frames.size - 1 : frameNumber);
            }
        }
    }

    public void setStretchMode(int stretchMode) {
        this.stretchMode = stretchMode;
    }

    /**
     * Shared by all instances; playMode 5 reseeds it before each pick.
     */
    public static RandomXS128 sharedRandom = new RandomXS128();
    /**
     * Scratch quad of 4 vertices with 5 floats each, overwritten by each drawQuad call.
     */
    private final float[] vertices = new float[20];
    /**
     * Static scratch color; drawQuad sets it before each use, so no value carries between quads.
     */
    private static final Color tempColor = new Color();
    private Color defaultColor = new Color(1.0F, 1.0F, 1.0F, 1.0F);

    public void setFrameDuration(float frameDuration) {
        this.frameDuration = frameDuration;
    }

    /**
     * Seconds per frame. It defaults to 0, where stateTime / frameDuration is NaN at time 0 and
     * infinite later, and the int cast turns these into 0 and Integer.MAX_VALUE.
     */
    private float frameDuration;

    private boolean dirty = true;

    public void setOffsetX(float offsetX) {
        this.offsetX = offsetX;
    }

    public void setSpeedX(float speedX) {
        this.speedX = speedX;
    }

    public void setOffsetY(float offsetY) {
        this.offsetY = offsetY;
    }

    /**
     * Sets the minimum width, which update keeps across frame changes.
     */
    public void setWidth(float width) {
        setMinWidth(width);
    }

    public void setHeight(float height) {
        setMinHeight(height);
    }

    /**
     * Maps onto the drawable's left padding; neither draw method reads these paddings.
     */
    public void setBorderLeft(float borderLeft) {
        setLeftWidth(borderLeft);
    }

    public void setBorderRight(float borderRight) {
        setRightWidth(borderRight);
    }

    public void setBorderTop(float borderTop) {
        setTopHeight(borderTop);
    }

    /**
     * The origin, rotation and scale of the rotated draw, which this drawable does not support.
     * The five-argument draw ignores them, so a scale of 0 leaves the drawn size unchanged; the
     * frame itself is scaled by scaleX and scaleY.
     */
    public float originX, originY, rotation, scale = 1f;

    public void setOriginX(float originX) {
        this.originX = originX;
    }

    public void setOriginY(float originY) {
        this.originY = originY;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

}
