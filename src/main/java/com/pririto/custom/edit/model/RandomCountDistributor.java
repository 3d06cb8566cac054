/*
 * Splits imageCount photos into per-page counts, each count taken from the allowed values in
 * countList and the page count bounded by pageCountMin and pageCountMax. Totals outside what those
 * bounds allow, or an empty list, give null. Small totals fill pages with the smallest count, and
 * exactly the maximum total fills every page with the largest count. Any other total starts every
 * page at the smallest count, raises pages in turn with random allowed counts, puts the remainder
 * on the last page visited, then shuffles. iterationCount adds up the raising rounds over all
 * calls.
 */
package com.pririto.custom.edit.model;

import com.pririto.custom.define.AppConstants2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

/**
 * 随机分散策略
 */
public class RandomCountDistributor implements AlbumTemplateFactory.PageIndexSelector {
	private final static String LOG_TAG = "i";
	private static final Random random = new Random();

	private static int pickRandomInRange(ArrayList<Integer> countList, int min, int max) {
		// Draws random entries until one lies within [min, max].
		int next = countList.get(random.nextInt(countList.size()));
		while (next < min || next > max) {
			next = countList.get(random.nextInt(countList.size()));
		}
		return next;
	}

	private static int sumOf(ArrayList<Integer> countList) {
		int sum = 0;
		for (Integer n : countList) {
			sum += n;
		}
		return sum;
	}

	private static int skipToValidIndex(ArrayList<Integer> list, int startIndex, int maxGlobalValue) {
		// 模拟循环行为，修正索引以防越界
		if (startIndex >= list.size()) {
			startIndex = 0;
		}
		// 跳过已满页
		int count = list.get(startIndex);
		while (count >= maxGlobalValue) {
			startIndex++;
			if (startIndex >= list.size()) {
				startIndex = 0;
			}
			count = list.get(startIndex);
		}
		return startIndex;
	}

	@Override
	public ArrayList<Integer> selectIndexes(ArrayList<Integer> countList, int pageCountMin, int pageCountMax,
			int imageCount) {
		if (countList == null || countList.isEmpty()) {
			AppConstants2.logWarn(LOG_TAG, "countList is null");
			return null;
		}
		AppConstants2.logInfo(LOG_TAG, "minPageCount=" + pageCountMin + ", " + "maxPageCount=" + pageCountMax
				+ ", imageCount=" + imageCount);
		int globalIterCount = 0;

		// 计算最小最大值
		int localMin = countList.get(0);
		int localMax = countList.get(0);
		for (int i = 0; i < countList.size(); i++) {
			localMin = Math.min(localMin, countList.get(i));
			localMax = Math.max(localMax, countList.get(i));
		}
		if (imageCount < pageCountMin * localMin || imageCount > pageCountMax * localMax) {
			AppConstants2.logWarn(LOG_TAG, "数据错误! imageCount" + imageCount);
			return null;
		}

		ArrayList<Integer> resultList = new ArrayList<>();
		if (imageCount <= localMin * pageCountMax) {
			// 照片少, 每页都放最小张数
			int needCount = (int) Math.ceil(imageCount / (float) localMin);
			for (int i = 0; i < needCount; i++) {
				resultList.add(localMin);
			}
		} else if (imageCount == localMax * pageCountMax) {
			// 照片很多, 可以直接返回最大值
			for (int i = 0; i < pageCountMax; i++) {
				resultList.add(localMax);
			}
		} else {
			// 随机值
			for (int i = 0; i < pageCountMax; i++) {
				resultList.add(localMin);
			}
			// 随机增大各页张数, 直到总数与图片数量一致
			int totalCount = imageCount - sumOf(resultList) + resultList.get(0);
			int gobalMin = resultList.get(0);
			int insertIndex = 0;
			// Continuing the example, picks 3, 2 and 2 give [3,2,2]. The index then wraps past the
			// full first page to page 1, whose remainder 7-7+2=2 is not above 2, so the loop
			// stops.
			while (totalCount > gobalMin) {
				int rndCount = pickRandomInRange(countList, gobalMin, totalCount);
				resultList.set(insertIndex, rndCount);
				insertIndex++;

				//跳过已满页
				insertIndex = skipToValidIndex(resultList, insertIndex, localMax);

				totalCount = imageCount - sumOf(resultList) + resultList.get(insertIndex);
				gobalMin = resultList.get(insertIndex);
				globalIterCount++;
			}

			iterationCount += globalIterCount;

			resultList.set(insertIndex, totalCount);

			if (sumOf(resultList) != imageCount) {
				AppConstants2.logWarn(LOG_TAG, "数据计算错误!");
			}

			Collections.shuffle(resultList);

		}
		return resultList;
	}

	public static int iterationCount = 0;

}
