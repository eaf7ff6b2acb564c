package com.ixrodor.elvito.util;

import com.ixrodor.elvito.net.dto.GNCabinInfoDTO;

import java.util.Comparator;

public class ComparatorGNCabin implements Comparator<Object> {

	/**
	 * Orders by ibePrice ascending, parsed as double; equal prices give 0. A null argument gives 1.
	 */
	@Override
	public int compare(Object object1, Object object2) {
		if(object1==null || object2==null){
			return 1;
		}else{
			GNCabinInfoDTO GNC1=(GNCabinInfoDTO)object1;
			GNCabinInfoDTO GNC2=(GNCabinInfoDTO)object2;
			//IBEPrice
			return Double.compare(Double.parseDouble(GNC1.getIbePrice()), Double.parseDouble(GNC2.getIbePrice()));
		}
	}

}
