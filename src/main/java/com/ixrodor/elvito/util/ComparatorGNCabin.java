package com.ixrodor.elvito.util;

import com.ixrodor.elvito.net.dto.GNCabinInfoDTO;

import java.util.Comparator;

public class ComparatorGNCabin implements Comparator<Object> {

	/**
	 * Orders by ibePrice ascending, parsed as double. Never returns 0: equal prices or a null
	 * argument both give 1.
	 */
	@Override
	public int compare(Object object1, Object object2) {
		if(object1==null || object2==null){
			return 1;
		}else{
			GNCabinInfoDTO GNC1=(GNCabinInfoDTO)object1;
			GNCabinInfoDTO GNC2=(GNCabinInfoDTO)object2;
			//IBEPrice
			boolean max1=Double.parseDouble(GNC1.getIbePrice())<Double.parseDouble(GNC2.getIbePrice());
			if(max1){
				return -1;
			}else{
				return 1;
			}
		}
	}

}
