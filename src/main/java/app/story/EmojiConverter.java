package app.story;

import p1.TextureAtlas;
import y1.b0_2;

import java.util.ArrayList;
import java.util.HashMap;

public class EmojiConverter {
	public TextureAtlas font;
	public ArrayList<o1.m_2> glyphs;
	public HashMap<Integer, EmojiEntry> emojiMap;

	/** Adds the loaded emoji pages and glyphs to the given font. */
	public void applyEmojis(p1.b_2 font) {
		// spaceIndex counts the font's existing pages before the emoji pages are appended. An
		// emoji on emoji page 1 of a one-page font gets page 1 + 1 = 2.
		y1.a_2 fontRegions = font.I();
		int spaceIndex = fontRegions.d;
		for (o1.m_2 region : this.glyphs)
			fontRegions.h(new TextureAtlas.a_2(region, 0, 0, region.X(), region.U()));

		int emojiSize = (int)(font.s().k / font.s().r);
		for (EmojiEntry emoji : this.emojiMap.values()) {
			// Code points above 0xFFFF are cut to 16 bits, so 0x1F600 becomes 0xF600.
			// replaceEmojis emits the same truncated char, so text and glyph agree.
			char c = (char)emoji.codePoint;
			p1.b_2.b_3 fontGlyph = new p1.b_2.b_3();
			fontGlyph.a = c;
			fontGlyph.b = 0;
			fontGlyph.c = 0;
			fontGlyph.d = emojiSize;
			fontGlyph.e = emojiSize;
			fontGlyph.f = emoji.glyph.g();
			fontGlyph.g = emoji.glyph.j();
			fontGlyph.h = emoji.glyph.h();
			fontGlyph.i = emoji.glyph.i();
			fontGlyph.j = 0;
			fontGlyph.k = -emojiSize;
			fontGlyph.l = emojiSize;
			fontGlyph.m = null;
			fontGlyph.n = true;
			fontGlyph.o = spaceIndex + emoji.index;
			font.s().O(c, fontGlyph);
		}
	}

	/** Replaces each code point that has a loaded emoji by the emoji's character; other surrogates and variation selectors are dropped. */
	public String replaceEmojis(String str) {
		// Null and empty input are returned unchanged.
		if (str == null || str.length() == 0) return str;
		int n = str.length();
		b0_2 buffer = new b0_2();
		for (int i = 0; i < n; i++) {
			char current = str.charAt(i);
			// Every char in D800 to DFFF also skips the next char, so a pair counts as one step.
			boolean partOfSurrogatePair = current >= '\ud800' && current <= '\udfff';
			boolean emoji_modifier = current >= '\ufe00' && current <= '\ufe0f';
			int codepoint = str.codePointAt(i);
			EmojiEntry emoji = this.emojiMap.get(codepoint);
			// Unmapped surrogate pairs and variation selectors FE00 to FE0F are dropped. Mapped
			// ones are replaced.
			if (emoji != null)
				buffer.append((char)emoji.codePoint);
			else if (!partOfSurrogatePair && !emoji_modifier)
				buffer.append(current);

			if (partOfSurrogatePair) i++;
		}

		return buffer.toString();
	}

	/** Loads the emoji atlas from the given file handle. */
	public void loadEmojiFont(n1.a_2 fontFile) {
		loadEmojiFontWithStyle(fontFile, o1.m_2.a_2.Linear);
	}

	/** Loads the emoji atlas from the given file handle, with the given texture filter. */
	public void loadEmojiFontWithStyle(n1.a_2 fontFile, o1.m_2.a_2 textureFilter) {
		this.font = new TextureAtlas(fontFile);
		this.glyphs = new ArrayList<>();
		for (o1.m_2 region : this.font.m()) {
			// The filter is applied to every page before any glyph is read.
			region.B(textureFilter, textureFilter);
			this.glyphs.add(region);
		}
		this.emojiMap = new HashMap<>();
		y1.a_2<TextureAtlas.a_2> regions = this.font.l();
		for (int i = 0; i < regions.d; i++) {
			String name = regions.get(i).i;
			if (name.contains("_")) {
				try {
					String[] pieces = new String[1];
					while (name.contains("_")) {
						pieces[pieces.length-1] = name.substring(0, name.indexOf("_"));
						String[] paliPieces = new String[pieces.length+1];
						System.arraycopy(pieces, 0, paliPieces, 0, pieces.length);
						pieces = paliPieces;
						name = name.substring(name.indexOf("_")+1);
					}
					pieces[pieces.length-1] = name;
					char emoji = (char)Integer.parseInt(Integer.toHexString(Character.toCodePoint((char)Integer.parseInt(pieces[0], 16), (char)Integer.parseInt(pieces[1], 16))), 16);
					for (int j = 2; j < pieces.length; j++)
						emoji = (char)Integer.parseInt(Integer.toHexString(Character.toCodePoint(emoji, (char)Integer.parseInt(pieces[j], 16))), 16);
				} catch (Exception ignored) {}
			} else {
				try {
					// A name without "_" must be a hex code point; otherwise loading fails with an
					// exception that names it.
					int codepoint = Integer.parseInt(name, 16);
					int glyphIndex = 0;
					// The page is found by matching texture hash codes. It stays 0 with a single
					// page or no match.
					if (this.glyphs.size() > 1)
						for (int j = 0; j < this.glyphs.size(); j++)
							if (this.glyphs.get(j).hashCode() == regions.get(i).f().hashCode()) {
								glyphIndex = j;
								break;
							}
					this.emojiMap.put(codepoint, new EmojiEntry(codepoint, glyphIndex, regions.get(i)));
				} catch (Exception e) {
					throw new y1.h_2("Invalid emoji (Not valid Hex code): " + name);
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
		TextureAtlas.a_2 glyph;

		EmojiEntry(int codePoint, int index, TextureAtlas.a_2 glyph) {
			this.codePoint = codePoint;
			this.index = index;
			this.glyph = glyph;
		}
	}
}
