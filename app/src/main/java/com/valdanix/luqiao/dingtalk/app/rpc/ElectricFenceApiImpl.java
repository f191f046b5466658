/*
 * Serves electric-fence population statistics under feign/electricFence by calling a remote
 * lbs/api HTTP service and reshaping its replies into DTOs. Each endpoint builds a GET URL from
 * DaasPlatformTokenHelper's base URL and access token plus the request's query values, sends it
 * with the httpsRestTemplate bean, requires status 0 in the EleFenResult body, then reads a list
 * of maps whose keys differ per endpoint. Any exception inside an endpoint, including the
 * UnifiedExceptions it throws itself, is logged and replaced by one fixed UnifiedException per
 * endpoint. getDistribution merges two remote calls into one result.
 */
package com.valdanix.luqiao.dingtalk.app.rpc;

import com.valdanix.luqiao.dingtalk.api.Result;
import com.valdanix.luqiao.dingtalk.api.dto.EleFenAgeDataDTO;
import com.valdanix.luqiao.dingtalk.api.dto.EleFenCityDataDTO;
import com.valdanix.luqiao.dingtalk.api.dto.EleFenDisDataDTO;
import com.valdanix.luqiao.dingtalk.api.dto.EleFenGendarDataDTO;
import com.valdanix.luqiao.dingtalk.api.dto.EleFenProvinceDataDTO;
import com.valdanix.luqiao.dingtalk.api.dto.EleFenRealDataDTO;
import com.valdanix.luqiao.dingtalk.api.dto.EleFenResult;
import com.valdanix.luqiao.dingtalk.api.exception.UnifiedException;
import com.valdanix.luqiao.dingtalk.api.rpc.ElectricFenceApi;
import com.valdanix.luqiao.dingtalk.app.helper.DaasPlatformTokenHelper;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.http.ResponseEntity;
import org.springframework.util.CollectionUtils;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.client.RestTemplate;

@RestController
@RequestMapping("feign/electricFence")
@Api(tags = "电子围栏服务-内部")
public class ElectricFenceApiImpl implements ElectricFenceApi {
	private static final Logger log = LoggerFactory.getLogger(ElectricFenceApiImpl.class);
	
	@Resource
	private DaasPlatformTokenHelper daasPlatformTokenHelper;
	
	/**
	 * The named bean is injected rather than a default RestTemplate, and every remote call in this
	 * class goes through it.
	 */
	@Resource(name = "httpsRestTemplate")
	private RestTemplate restTemplate;
	
	@Resource
	private RedisTemplate redisTemplate;
	
	/**
	 * Adds up the sum field of every entry in the upstream list. Entries that are null or lack sum
	 * are skipped, and an empty or null list leaves the total at 0. For example, entries
	 * {sum:120}, {sum:30} and {} give a total of 150.
	 */
	@GetMapping("getRealtime")
	@ApiOperation("获取实时人口数据")
	public Result<EleFenRealDataDTO> getRealtimeData(@RequestParam("scenicId") String scenicId) {
		
		EleFenRealDataDTO eleFenRealDataDTO = new EleFenRealDataDTO();
		try {
			StringBuffer sb = new StringBuffer();
			// No separator is inserted between the base URL and the path, and query values are
			// appended as given. URI.create rejects characters that are illegal in a URI, such as
			// a space in scenicId, and that error ends in the generic failure below.
			sb.append(daasPlatformTokenHelper.getUrl());
			sb.append("lbs/api/getCurrentTourist?");
			sb.append("access_token=");
			// A token is fetched from the helper on each request rather than kept in this class.
			sb.append(daasPlatformTokenHelper.getAccessToken());
			sb.append("&");
			sb.append("scenicId=");
			sb.append(scenicId);
			URI uri = URI.create(sb.toString());
			ResponseEntity<EleFenResult> responseEntity = restTemplate.getForEntity(uri, EleFenResult.class);
			if (responseEntity ==null) {
				throw new UnifiedException("调用获取人口数据接口失败！");
			}
			EleFenResult<List<Map<String, Object>>> eleFenResult = responseEntity.getBody();
			// Only a non-null status equal to 0 counts as success. Otherwise the upstream message
			// is thrown, but the catch block below logs it and replaces it with the method's fixed
			// message.
			if (eleFenResult.getStatus() == null || !(eleFenResult.getStatus().equals(0))) {
                throw new UnifiedException(eleFenResult.getMessage());
			}
			List<Map<String, Object>> dtos = eleFenResult.getResult();
			long num = 0l;
            if (!CollectionUtils.isEmpty(dtos)) {
            	for (Map<String, Object> t : dtos) {
                	if (t == null || t.get("sum") == null) {
                		continue;
                	}
                	// The value is cast to Integer, so sum must deserialize as an Integer. Any
                	// other type throws ClassCastException and fails the whole request.
                	num += Long.valueOf((Integer)t.get("sum"));
                }
            }
            eleFenRealDataDTO.setTotal(num);
		} catch (Exception e) {
            log.error(e.getMessage(), e);
            throw new UnifiedException("获取实时人口数据失败");
        }
		
		return Result.success(eleFenRealDataDTO);
	}
	
	/**
	 * Splits upstream entries by their figure value: an entry whose figure is 女 sets the female
	 * count, and any other non-null figure sets the male count. Counts are assigned, not added, so
	 * a later entry with the same figure overwrites an earlier one. For example,
	 * {figure:男,count:30} and {figure:女,count:20} yield male 30 and female 20.
	 */
	@GetMapping("getGendar")
    @ApiOperation("获取性别统计数据")
	public Result<EleFenGendarDataDTO> getGendarData(@RequestParam("scenicId") String scenicId, @RequestParam("startDay") String startDay, @RequestParam("endDay") String endDay) {
		EleFenGendarDataDTO eleFenGendarDataDTO = new EleFenGendarDataDTO();
		try {
			StringBuffer sb = new StringBuffer();
			sb.append(daasPlatformTokenHelper.getUrl());
			sb.append("lbs/api/getGenderStatus?");
			sb.append("access_token=");
			sb.append(daasPlatformTokenHelper.getAccessToken());
			sb.append("&");
			sb.append("scenicId=");
			sb.append(scenicId);
			sb.append("&");
			// The remote query parameter is named beginDay while this endpoint takes startDay; the
			// value is passed through as given.
			sb.append("beginDay=");
			sb.append(startDay);
			sb.append("&");
			sb.append("endDay=");
			sb.append(endDay);
			URI uri = URI.create(sb.toString());
			ResponseEntity<EleFenResult> responseEntity = restTemplate.getForEntity(uri, EleFenResult.class);
			if (responseEntity ==null) {
				throw new UnifiedException("调用获取性别统计数据接口失败！");
			}
			EleFenResult<List<Map<String, Object>>> eleFenResult = responseEntity.getBody();
			if (eleFenResult.getStatus() == null || !(eleFenResult.getStatus().equals(0))) {
                throw new UnifiedException(eleFenResult.getMessage());
			}
			List<Map<String, Object>> dtos = eleFenResult.getResult();
            long maleNum = 0l;
            long femaleNum = 0l;
            if (!CollectionUtils.isEmpty(dtos)) {
            	for (Map<String, Object> t : dtos) {
                	if (t == null || t.get("figure") == null) {
                		continue;
                	}
                	String sex = String.valueOf(t.get("figure"));
                	// An entry with a figure but no count fails the request, because the null
                	// Integer is unboxed when passed to Long.valueOf.
                	long num = Long.valueOf((Integer)t.get("count"));
                	if (sex.equals("女")) {
                		femaleNum = num;
                	} else {
                		maleNum = num;
                	}
                }
            }
            eleFenGendarDataDTO.setFemaleNum(femaleNum);
            eleFenGendarDataDTO.setMaleNum(maleNum);
		} catch (Exception e) {
            log.error(e.getMessage(), e);
            throw new UnifiedException("获取性别统计数据失败");
        }
		return Result.success(eleFenGendarDataDTO);
	}
	/**
	 * Returns one DTO per entry with a non-null figure, in upstream order. The figure is parsed as
	 * an integer into type, and count becomes num. For example, {figure:2,count:40} yields type 2
	 * and num 40. A non-numeric figure throws NumberFormatException and fails the whole request.
	 */
	@GetMapping("getAge")
    @ApiOperation("获取年龄统计数据")
	public Result<List<EleFenAgeDataDTO>> getAgeData(@RequestParam("scenicId") String scenicId, @RequestParam("startDay") String startDay, @RequestParam("endDay") String endDay) {
		List<EleFenAgeDataDTO> rs = new ArrayList<>();
		try {
			StringBuffer sb = new StringBuffer();
			sb.append(daasPlatformTokenHelper.getUrl());
			sb.append("lbs/api/getAgeStatus?");
			sb.append("access_token=");
			sb.append(daasPlatformTokenHelper.getAccessToken());
			sb.append("&");
			sb.append("scenicId=");
			sb.append(scenicId);
			sb.append("&");
			sb.append("beginDay=");
			sb.append(startDay);
			sb.append("&");
			sb.append("endDay=");
			sb.append(endDay);
			URI uri = URI.create(sb.toString());
			ResponseEntity<EleFenResult> responseEntity = restTemplate.getForEntity(uri, EleFenResult.class);
			if (responseEntity ==null) {
				throw new UnifiedException("调用获取年龄统计数据接口失败！");
			}
			EleFenResult<List<Map<String, Object>>> eleFenResult = responseEntity.getBody();
			if (eleFenResult.getStatus() == null || !(eleFenResult.getStatus().equals(0))) {
                throw new UnifiedException(eleFenResult.getMessage());
			}
			List<Map<String, Object>> dtos = eleFenResult.getResult();
            if (!CollectionUtils.isEmpty(dtos)) {
            	for (Map<String, Object> t : dtos) {
            		EleFenAgeDataDTO dto = new EleFenAgeDataDTO();
                	if (t == null || t.get("figure") == null) {
                		continue;
                	}
                	// The DTO is added before its fields are set. This works because the list
                	// holds the same object that the setters then fill.
                	rs.add(dto);
                	String figure = String.valueOf(t.get("figure"));
                	long num = Long.valueOf((Integer)t.get("count"));
                	dto.setNum(num);
                	dto.setType(Integer.valueOf(figure));
                }
            }
		} catch (Exception e) {
            log.error(e.getMessage(), e);
            throw new UnifiedException("获取实时年龄统计数据失败");
        }
		return Result.success(rs);
	}
	/**
	 * Maps each entry with a non-null fromCity to a DTO carrying that city name and its cnt value,
	 * keeping upstream order. An empty or null upstream list gives an empty list rather than an
	 * error.
	 */
	@GetMapping("getTouristCity")
    @ApiOperation("获取人口省内城市统计数据")
	public Result<List<EleFenCityDataDTO>> getTouristCity(@RequestParam("scenicId") String scenicId, @RequestParam("startDay") String startDay, @RequestParam("endDay") String endDay) {
		List<EleFenCityDataDTO> rs = new ArrayList<>();
		try {
			StringBuffer sb = new StringBuffer();
			sb.append(daasPlatformTokenHelper.getUrl());
			sb.append("lbs/api/getTouristCity?");
			sb.append("access_token=");
			sb.append(daasPlatformTokenHelper.getAccessToken());
			sb.append("&");
			sb.append("scenicId=");
			sb.append(scenicId);
			sb.append("&");
			sb.append("beginDay=");
			sb.append(startDay);
			sb.append("&");
			sb.append("endDay=");
			sb.append(endDay);
			URI uri = URI.create(sb.toString());
			ResponseEntity<EleFenResult> responseEntity = restTemplate.getForEntity(uri, EleFenResult.class);
			if (responseEntity ==null) {
				throw new UnifiedException("调用获取省内城市统计数据接口失败！");
			}
			EleFenResult<List<Map<String, Object>>> eleFenResult = responseEntity.getBody();
			if (eleFenResult.getStatus() == null || !(eleFenResult.getStatus().equals(0))) {
                throw new UnifiedException(eleFenResult.getMessage());
			}
			List<Map<String, Object>> dtos = eleFenResult.getResult();
            if (!CollectionUtils.isEmpty(dtos)) {
            	for (Map<String, Object> t : dtos) {
            		EleFenCityDataDTO dto = new EleFenCityDataDTO();
                	if (t == null || t.get("fromCity") == null) {
                		continue;
                	}
                	rs.add(dto);
                	String fromCity = String.valueOf(t.get("fromCity"));
                	// cnt is read with the same Integer cast as elsewhere, so a missing cnt, or
                	// one of another type, fails the request.
                	long num = Long.valueOf((Integer)t.get("cnt"));
                	dto.setNum(num);
                	dto.setCityName(fromCity);
                }
            }
		} catch (Exception e) {
            log.error(e.getMessage(), e);
            throw new UnifiedException("获取实时省内城市统计数据失败");
        }
		return Result.success(rs);
	}
	/**
	 * Same shape as getTouristCity but keyed on province, producing one DTO per entry with a
	 * non-null province name and its cnt.
	 */
	@GetMapping("getTouristProvince")
    @ApiOperation("获取人口全国省份统计数据")
	public Result<List<EleFenProvinceDataDTO>> getTouristProvince(@RequestParam("scenicId") String scenicId, @RequestParam("startDay") String startDay, @RequestParam("endDay") String endDay) {
		List<EleFenProvinceDataDTO> rs = new ArrayList<>();
		try {
			StringBuffer sb = new StringBuffer();
			sb.append(daasPlatformTokenHelper.getUrl());
			sb.append("lbs/api/getTouristProvince?");
			sb.append("access_token=");
			sb.append(daasPlatformTokenHelper.getAccessToken());
			sb.append("&");
			sb.append("scenicId=");
			sb.append(scenicId);
			sb.append("&");
			sb.append("beginDay=");
			sb.append(startDay);
			sb.append("&");
			sb.append("endDay=");
			sb.append(endDay);
			URI uri = URI.create(sb.toString());
			ResponseEntity<EleFenResult> responseEntity = restTemplate.getForEntity(uri, EleFenResult.class);
			if (responseEntity ==null) {
				throw new UnifiedException("调用获取全国省份统计数据接口失败！");
			}
			EleFenResult<List<Map<String, Object>>> eleFenResult = responseEntity.getBody();
			if (eleFenResult.getStatus() == null || !(eleFenResult.getStatus().equals(0))) {
                throw new UnifiedException(eleFenResult.getMessage());
			}
			List<Map<String, Object>> dtos = eleFenResult.getResult();
            if (!CollectionUtils.isEmpty(dtos)) {
            	for (Map<String, Object> t : dtos) {
            		EleFenProvinceDataDTO dto = new EleFenProvinceDataDTO();
                	if (t == null || t.get("province") == null) {
                		continue;
                	}
                	rs.add(dto);
                	String province = String.valueOf(t.get("province"));
                	long num = Long.valueOf((Integer)t.get("cnt"));
                	dto.setNum(num);
                	dto.setProvinceName(province);
                }
            }
		} catch (Exception e) {
            log.error(e.getMessage(), e);
            throw new UnifiedException("获取实时全国省份统计数据失败");
        }
		return Result.success(rs);
	}
	
	/**
	 * Fills one result from two remote calls made in sequence with the same scenicId, day and
	 * hour. getXinChanLive supplies the total, live and flow counts, and getXinChanFlow supplies
	 * the in, out and last counts. If the second call fails the whole method throws, so values
	 * from the first call are never returned on their own.
	 */
	@GetMapping("getDistribution")
    @ApiOperation("获取人口分布统计数据(两个定制接口合并)")
	public Result<EleFenDisDataDTO> getDistribution(@RequestParam("scenicId") String scenicId, @RequestParam("day") String day,@RequestParam("hour")Integer hour) {
		EleFenDisDataDTO rs = new EleFenDisDataDTO();
		try {
			StringBuffer sb = new StringBuffer();
			sb.append(daasPlatformTokenHelper.getUrl());
			sb.append("lbs/api/travel/getXinChanLive?");
			sb.append("access_token=");
			sb.append(daasPlatformTokenHelper.getAccessToken());
			sb.append("&");
			sb.append("scenicId=");
			sb.append(scenicId);
			sb.append("&");
			sb.append("day=");
			sb.append(day);
			sb.append("&");
			sb.append("hour=");
			sb.append(hour);
			URI uri = URI.create(sb.toString());
			ResponseEntity<EleFenResult> responseEntity = restTemplate.getForEntity(uri, EleFenResult.class);
			if (responseEntity ==null) {
				throw new UnifiedException("调用获取本地统计数据接口失败！");
			}
			EleFenResult<List<Map<String, Object>>> eleFenResult = responseEntity.getBody();
			if (eleFenResult.getStatus() == null || !(eleFenResult.getStatus().equals(0))) {
                throw new UnifiedException(eleFenResult.getMessage());
			}
			List<Map<String, Object>> dtos = eleFenResult.getResult();
            if (!CollectionUtils.isEmpty(dtos)) {
            	// Only the first list entry is read. Further entries are ignored, and a null first
            	// entry leaves these three fields unset.
            	Map<String, Object> t = dtos.get(0);
            	if (t != null) {
            		// Unlike the other endpoints, these counts are cast to String and parsed, so
            		// they must arrive as strings. A missing key gives 0, and a value like "1520"
            		// gives 1520.
            		long totalNum = t.get("totalCount") != null ? Long.valueOf((String)t.get("totalCount")): 0l;
            		long liveCount = t.get("liveCount") != null ? Long.valueOf((String)t.get("liveCount")) : 0l;
            		long flowCount = t.get("flowCount") != null ? Long.valueOf((String)t.get("flowCount")) : 0l;
            		rs.setTotalNum(totalNum);
            		rs.setLiveNum(liveCount);
            		rs.setFlowNum(flowCount);
            	}
            }
			
            // A fresh buffer and a fresh token lookup build the second URL; reusing sb would
            // append onto the first URL.
            sb = new StringBuffer();
			sb.append(daasPlatformTokenHelper.getUrl());
			sb.append("lbs/api/travel/getXinChanFlow?");
			sb.append("access_token=");
			sb.append(daasPlatformTokenHelper.getAccessToken());
			sb.append("&");
			sb.append("scenicId=");
			sb.append(scenicId);
			sb.append("&");
			sb.append("day=");
			sb.append(day);
			sb.append("&");
			sb.append("hour=");
			sb.append(hour);
			uri = URI.create(sb.toString());
			responseEntity = restTemplate.getForEntity(uri, EleFenResult.class);
			if (responseEntity ==null) {
				throw new UnifiedException("调用获取进出人数统计数据接口失败！");
			}
			EleFenResult<List<Map<String, Object>>> eleFenResult1 = responseEntity.getBody();
			if (eleFenResult1.getStatus() == null || !(eleFenResult1.getStatus().equals(0))) {
                throw new UnifiedException(eleFenResult1.getMessage());
			}
			List<Map<String, Object>> dtos1 = eleFenResult1.getResult();
            if (!CollectionUtils.isEmpty(dtos1)) {
            	Map<String, Object> t = dtos1.get(0);
            	if (t != null) {
            		long inCount = t.get("inCount") != null ? Long.valueOf((String)t.get("inCount")) : 0l;
            		long outCount = t.get("outCount") != null ? Long.valueOf((String)t.get("outCount")) : 0l;
            		// totalCount from this second reply goes to lastNum, not totalNum, so the two
            		// replies' totalCount values are kept apart.
            		long totalCount = t.get("totalCount") != null ? Long.valueOf((String)t.get("totalCount")) : 0l;
            		rs.setInNum(inCount);
            		rs.setOutNum(outCount);
            		rs.setLastNum(totalCount);
            	}
            }
		} catch (Exception e) {
            log.error(e.getMessage(), e);
            throw new UnifiedException("获取人口分布统计数据失败");
        }
		return Result.success(rs);
	}
}
