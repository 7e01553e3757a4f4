/*
 * Maps numeric clothing-color ids to jersey and color-block drawable resources, and maps drawables
 * back to positions. The two arrays are parallel: position i in each belongs to color id i+1.
 * getClothColor assumes that the same position holds the matching row in the dictionary list
 * loaded from the fb_dict_clothes_color table. One shared instance is created lazily through
 * getInstance.
 */
package cn.galleno.football.model;

import cn.galleno.football.R;
import cn.galleno.football.table.fb_dict_clothes_color;

import com.teldetec.api.lib.model.IdName;

/**
 * 球衣、色块图片与颜色id的对应
 */
public class ClothColorHelper {

	private static ClothColorHelper instance;

	/**
	 * Jersey drawables in color-id order, with id 1 at index 0. Reordering or inserting entries
	 * shifts every later id, and blockDrawables and the dictionary table must be changed the same
	 * way.
	 */
	private int[] clothDrawables = new int[] {
			R.drawable.icon_cloth_orange, // 橙色
			R.drawable.icon_cloth_red, // 大红
			R.drawable.icon_cloth_pink, // 粉色
			R.drawable.icon_cloth_purple, // 紫色
			R.drawable.icon_cloth_yellow, // 黄色
			R.drawable.icon_cloth_green, // 鲜绿
			R.drawable.icon_cloth_mint, // 薄荷绿
			R.drawable.icon_cloth_sky, // 天蓝
			R.drawable.icon_cloth_blue, // 深蓝
			R.drawable.icon_cloth_cyan, // 藏青
			R.drawable.icon_cloth_navy, // 海军
			R.drawable.ico_t_s1,
			R.drawable.icon_cloth_grey, // 灰色
			R.drawable.icon_cloth_black, // 黑色
			R.drawable.icon_cloth_redw, // 大红白
			R.drawable.icon_cloth_blackr, // 黑色红
			R.drawable.icon_cloth_bluew, // 深蓝白
			R.drawable.icon_cloth_blackw, // 黑色+白
			R.drawable.icon_cloth_bluer, // 深蓝红
			R.drawable.icon_cloth_blackb, // 黑色蓝
	};

	/**
	 * Twenty entries, parallel to clothDrawables, so a color id picks the same position in both
	 * arrays.
	 */
	private int[] blockDrawables = new int[] {
			R.drawable.icon_block_orange,
			R.drawable.icon_block_red,
			R.drawable.icon_block_pink,
			R.drawable.icon_block_purple,
			R.drawable.icon_block_yellow,
			R.drawable.icon_block_green,
			R.drawable.icon_block_mint,
			R.drawable.icon_block_sky,
			R.drawable.icon_block_blue,
			R.drawable.icon_block_cyan,
			R.drawable.icon_block_navy,
			R.drawable.icon_block_white,
			R.drawable.icon_block_grey,
			R.drawable.icon_block_black,
			R.drawable.icon_block_rw,
			R.drawable.icon_block_br,
			R.drawable.icon_block_bluw,
			R.drawable.icon_block_blaw,
			R.drawable.icon_block_blur,
			R.drawable.icon_block_bb,
	};

	private ClothColorHelper() {
	}

	public static ClothColorHelper getInstance() {
		if (instance == null) {
			synchronized (ClothColorHelper.class) {
				if (instance == null) {
					instance = new ClothColorHelper();
				}
			}
		}
		return instance;
	}

	/**
	 * 获取球衣图片, id为0时返回0
	 */
	public int getClothDrawable(int id) {
		if (id == 0)
			return 0;

		// Ids are 1-based, so id 1 maps to index 0 (orange) and the largest valid id is 20. Id 0
		// is the only value answered without indexing.
		return clothDrawables[id - 1];
	}

	/**
	 * 获取球衣图片对应的颜色
	 */
	public IdName getClothColor(int clothColor) {
		for (int i = 0; i < clothDrawables.length; i++) {
			if (clothColor == clothDrawables[i]) {
				// Matches by drawable resource id, then uses the found index, not the color id, to
				// pick the dictionary row. For example, the red jersey at index 1 returns
				// dictionary entry 1.
				return AppSession.getInstance().getClient()
						.getListByTable(fb_dict_clothes_color.class)
						.get(i);
			}
		}
		return null;
	}

	/**
	 * 获取球衣索引, 找不到时返回-1
	 */
	public int getClothIndex(int clothColor) {
		for (int i = 0; i < clothDrawables.length; i++) {
			if (clothColor == clothDrawables[i]) {
				// The result is 0-based, so the color id is the index plus 1; for example, the red
				// jersey gives index 1 and id 2.
				return i;
			}
		}
		return -1;
	}
	
	/**
	 * 获取色块图片
	 */
	public int getBlockDrawable(int id) {
		// Same 1-based scheme as getClothDrawable but with no special case for id 0, so callers
		// pass 1 to 20.
		return blockDrawables[id - 1];
	}

	/**
	 * 获取色块索引, 找不到时返回-1
	 */
	public int getBlockIndex(int blockColor) {
		for (int i = 0; i < blockDrawables.length; i++) {
			if (blockColor == blockDrawables[i]) {
				return i;
			}
		}
		return -1;
	}
}
