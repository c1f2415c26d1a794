package app.story;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.StringBuilder;

import java.util.ArrayList;
import java.util.HashMap;

public class EmojiConverter {
	public TextureAtlas atlas;
	public ArrayList<Texture> pages;
	public HashMap<Integer, EmojiEntry> emojiMap;

	/** Adds the loaded emoji pages and glyphs to the given font. */
	public void applyEmojis(BitmapFont font) {
		// pageOffset counts the font's existing pages before the emoji pages are appended. An
		// emoji on emoji page 1 of a one-page font gets page 1 + 1 = 2.
		Array<TextureRegion> fontRegions = font.getRegions();
		int pageOffset = fontRegions.size;
		for (Texture page : this.pages)
			fontRegions.add(new TextureAtlas.AtlasRegion(page, 0, 0, page.getWidth(), page.getHeight()));

		int emojiSize = (int)(font.getData().lineHeight / font.getData().scaleY);
		for (EmojiEntry emoji : this.emojiMap.values()) {
			// Code points above 0xFFFF are cut to 16 bits, so 0x1F600 becomes 0xF600.
			// replaceEmojis emits the same truncated char, so text and glyph agree.
			char c = (char)emoji.codePoint;
			BitmapFont.Glyph fontGlyph = new BitmapFont.Glyph();
			fontGlyph.id = c;
			fontGlyph.srcX = 0;
			fontGlyph.srcY = 0;
			fontGlyph.width = emojiSize;
			fontGlyph.height = emojiSize;
			fontGlyph.u = emoji.glyph.getU();
			fontGlyph.v = emoji.glyph.getV2();
			fontGlyph.u2 = emoji.glyph.getU2();
			fontGlyph.v2 = emoji.glyph.getV();
			fontGlyph.xoffset = 0;
			fontGlyph.yoffset = -emojiSize;
			fontGlyph.xadvance = emojiSize;
			fontGlyph.kerning = null;
			fontGlyph.fixedWidth = true;
			fontGlyph.page = pageOffset + emoji.index;
			font.getData().setGlyph(c, fontGlyph);
		}
	}

	/** Replaces each code point that has a loaded emoji by the emoji's character; other surrogates and variation selectors are dropped. */
	public String replaceEmojis(String str) {
		// Null and empty input are returned unchanged.
		if (str == null || str.length() == 0) return str;
		int n = str.length();
		StringBuilder buffer = new StringBuilder();
		for (int i = 0; i < n; i++) {
			char current = str.charAt(i);
			// Every char in D800 to DFFF also skips the next char, so a pair counts as one step.
			boolean partOfSurrogatePair = current >= '\ud800' && current <= '\udfff';
			boolean variationSelector = current >= '\ufe00' && current <= '\ufe0f';
			int codepoint = str.codePointAt(i);
			EmojiEntry emoji = this.emojiMap.get(codepoint);
			// Unmapped surrogate pairs and variation selectors FE00 to FE0F are dropped. Mapped
			// ones are replaced.
			if (emoji != null)
				buffer.append((char)emoji.codePoint);
			else if (!partOfSurrogatePair && !variationSelector)
				buffer.append(current);

			if (partOfSurrogatePair) i++;
		}

		return buffer.toString();
	}

	/** Loads the emoji atlas from the given file handle. */
	public void loadEmojiFont(FileHandle fontFile) {
		loadEmojiFontWithStyle(fontFile, Texture.TextureFilter.Linear);
	}

	/** Loads the emoji atlas from the given file handle, with the given texture filter. */
	public void loadEmojiFontWithStyle(FileHandle fontFile, Texture.TextureFilter textureFilter) {
		this.atlas = new TextureAtlas(fontFile);
		this.pages = new ArrayList<>();
		for (Texture page : this.atlas.getTextures()) {
			// The filter is applied to every page before any glyph is read.
			page.setFilter(textureFilter, textureFilter);
			this.pages.add(page);
		}
		this.emojiMap = new HashMap<>();
		Array<TextureAtlas.AtlasRegion> regions = this.atlas.getRegions();
		for (int i = 0; i < regions.size; i++) {
			String name = regions.get(i).name;
			if (name.contains("_")) {
				try {
					String[] pieces = new String[1];
					while (name.contains("_")) {
						pieces[pieces.length-1] = name.substring(0, name.indexOf("_"));
						String[] longerPieces = new String[pieces.length+1];
						System.arraycopy(pieces, 0, longerPieces, 0, pieces.length);
						pieces = longerPieces;
						name = name.substring(name.indexOf("_")+1);
					}
					pieces[pieces.length-1] = name;
					char emoji = (char)Integer.parseInt(Integer.toHexString(Character.toCodePoint((char)Integer.parseInt(pieces[0], 16), (char)Integer.parseInt(pieces[1], 16))), 16);
					for (int j = 2; j < pieces.length; j++)
						emoji = (char)Integer.parseInt(Integer.toHexString(Character.toCodePoint(emoji, (char)Integer.parseInt(pieces[j], 16))), 16);
					this.emojiMap.put((int)emoji, new EmojiEntry(emoji, this.pages.indexOf(regions.get(i).getTexture()), regions.get(i)));
				} catch (Exception ignored) {}
			} else {
				try {
					// A name without "_" must be a hex code point; otherwise loading fails with an
					// exception that names it.
					int codepoint = Integer.parseInt(name, 16);
					int pageIndex = 0;
					// The page is found by matching texture hash codes. It stays 0 with a single
					// page or no match.
					if (this.pages.size() > 1)
						for (int j = 0; j < this.pages.size(); j++)
							if (this.pages.get(j).hashCode() == regions.get(i).getTexture().hashCode()) {
								pageIndex = j;
								break;
							}
					this.emojiMap.put(codepoint, new EmojiEntry(codepoint, pageIndex, regions.get(i)));
				} catch (Exception e) {
					throw new GdxRuntimeException("Invalid emoji (Not valid Hex code): " + name);
				}
			}
		}
	}
	/** Definition for an emoji. */
	public class EmojiEntry {
		/** The codepoint representation of this emoji. */
		int codePoint;
		/** Which page the emoji's glyph is on. */
		int index;
		/** The texture region of the emoji in a page. */
		TextureAtlas.AtlasRegion glyph;

		EmojiEntry(int codePoint, int index, TextureAtlas.AtlasRegion glyph) {
			this.codePoint = codePoint;
			this.index = index;
			this.glyph = glyph;
		}
	}
}
