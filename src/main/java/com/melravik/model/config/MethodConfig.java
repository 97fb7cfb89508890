/*
 * Spring configuration that registers eight built-in DefaultMethod beans: grid, tree,
 * grid_cascade, tree_cascade, view, export, combo and get. Each bean method creates a
 * DefaultMethod, sets its code, name and flags, and attaches a DefaultNode whose list holds that
 * method's executors. Those executors are fetched from the Spring context by type. The four grid
 * and tree variants also set a view URI. The view and export methods get an empty executor list,
 * so no default executor is attached to them here.
 */
package com.melravik.model.config;

import com.melravik.model.IExecutor;
import com.melravik.model.annotation.Keep;
import com.melravik.model.impl.DefaultMethod;
import com.melravik.model.impl.DefaultNode;
import com.melravik.model.impl.executor.ComboExecutor;
import com.melravik.model.impl.executor.GetExecutor;
import com.melravik.model.impl.executor.GridExecutor;
import com.melravik.model.impl.executor.TreeExecutor;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Resource;

import org.springframework.context.ApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/*
 * 默认的数据操作方法实例
 * */
@Configuration
@Keep
public class MethodConfig {
	
	@Resource
	private ApplicationContext spring;
	
	/**
	 * Grid method with code grid and view URI /main/grid, visible set to false, and GridExecutor
	 * as its single executor.
	 */
	@Bean
	public DefaultMethod gridBean() {
		//默认的表格分页数据对象
		if(null==spring) {
			// These two checks only print diagnostics; they do not change the bean that is built.
			System.out.println("spring is null!!!");
		}
		if(null==spring.getBean(GridExecutor.class)) {
			System.out.println("spring.getBean(GridExecutor.class) is null!!!");
		}
		DefaultMethod method=new DefaultMethod();
		method.setCode("grid");
		method.setName("表格数据");//分页表格输出
		// Validation is switched off here and in every other default method in this class.
		method.setValidation(false);
		method.setViewUri("/main/grid");
		method.setVisible(false);
		
		DefaultNode<IExecutor> node=new DefaultNode<IExecutor>("执行器");
		method.setExecutors(node);
		List<IExecutor> list=new ArrayList<IExecutor>();
		// getBean by class needs exactly one GridExecutor bean in the context; otherwise Spring
		// throws instead of returning.
		list.add(spring.getBean(GridExecutor.class));
		node.setList(list);//默认的执行器
		return method;
	}
	
	
	/**
	 * Same pattern as gridBean but with code tree, URI /main/tree and TreeExecutor, and without
	 * the diagnostic prints.
	 */
	@Bean
	public DefaultMethod treeBean() {
		//默认的树形数据对象
		DefaultMethod method=new DefaultMethod();
		method.setCode("tree");
		method.setName("树形数据");
		method.setValidation(false);
		method.setViewUri("/main/tree");
		method.setVisible(false);

		DefaultNode<IExecutor> node=new DefaultNode<IExecutor>("执行器");
		method.setExecutors(node);
		List<IExecutor> list=new ArrayList<IExecutor>();
		list.add(spring.getBean(TreeExecutor.class));
		node.setList(list);//默认的执行器
		return method;
	}
	
	

	/**
	 * Cascading grid that also uses GridExecutor and differs from gridBean only in code, name and
	 * view URI /main/gridcascade.
	 */
	@Bean
	public DefaultMethod gridCascadeBean() {
		//默认的表格级联对象
		DefaultMethod method=new DefaultMethod();
		method.setCode("grid_cascade");
		method.setName("表格级联");
		method.setValidation(false);
		method.setViewUri("/main/gridcascade");
		method.setVisible(false);
		DefaultNode<IExecutor> node=new DefaultNode<IExecutor>("执行器");
		method.setExecutors(node);
		List<IExecutor> list=new ArrayList<IExecutor>();
		list.add(spring.getBean(GridExecutor.class));
		node.setList(list);//默认的执行器
		return method;
	}
	
	
	/**
	 * Tree counterpart of gridCascadeBean, using TreeExecutor and the URI /main/treecascade.
	 */
	@Bean
	public DefaultMethod treeCascadeBean() {
		//默认的树形级联对象
		DefaultMethod method=new DefaultMethod();
		method.setCode("tree_cascade");
		method.setName("树形级联");
		method.setValidation(false);
		method.setViewUri("/main/treecascade");
		method.setVisible(false);

		DefaultNode<IExecutor> node=new DefaultNode<IExecutor>("执行器");
		method.setExecutors(node);
		List<IExecutor> list=new ArrayList<IExecutor>();
		list.add(spring.getBean(TreeExecutor.class));
		node.setList(list);//默认的执行器
		return method;
	}
	
	
	/**
	 * View method: currentRow is set to true, no view URI is set, and the executor list stays
	 * empty.
	 */
	@Bean
	public DefaultMethod viewBean() {
		//默认的查看数据对象
		DefaultMethod method=new DefaultMethod();
		method.setCode("view");
		method.setName("查看数据");
		method.setValidation(false);
		method.setCurrentRow(true);
		method.setVisible(false);
		DefaultNode<IExecutor> node=new DefaultNode<IExecutor>("执行器");
		method.setExecutors(node);
		List<IExecutor> list=new ArrayList<IExecutor>();
		node.setList(list);//默认的执行器
		return method;
	}
	
	/**
	 * Export method; Spring registers it under the method name, so the bean name begins with a
	 * capital O. Unlike the others, it never calls setVisible, so visibility keeps DefaultMethod's
	 * default.
	 */
	@Bean
	public DefaultMethod OutputExcelBean() {
		//默认的导出对象
		DefaultMethod method=new DefaultMethod();
		method.setCode("melravik_ouput_excel");
		method.setName("导出");
		// A success-style button with a download icon; currentRow is false and no executor is
		// added.
		method.setButtonType("success");
		method.setValidation(false);
		method.setCurrentRow(false);
		method.setIconCls("el-icon-download");
		DefaultNode<IExecutor> node=new DefaultNode<IExecutor>("执行器");
		method.setExecutors(node);
		List<IExecutor> list=new ArrayList<IExecutor>();
		node.setList(list);//默认的执行器
		return method;
	}
	
	/**
	 * Combo method for list data, with ComboExecutor and no view URI.
	 */
	@Bean
	public DefaultMethod comboBean() {
		//默认的列表结果对象
		DefaultMethod method=new DefaultMethod();
		method.setCode("combo");
		method.setName("列表数据");
		method.setValidation(false);
		method.setVisible(false);

		DefaultNode<IExecutor> node=new DefaultNode<IExecutor>("执行器");
		method.setExecutors(node);
		List<IExecutor> list=new ArrayList<IExecutor>();
		list.add(spring.getBean(ComboExecutor.class));
		node.setList(list);//默认的执行器
		return method;
	}
	
	/**
	 * Registered as the bean named getBean; the spring.getBean call inside it goes to the
	 * application context, not to this method.
	 */
	@Bean
	public DefaultMethod getBean() {
		//默认的单条记录对象
		DefaultMethod method=new DefaultMethod();
		method.setCode("get");
		method.setName("单条记录");
		method.setValidation(false);
		method.setVisible(false);

		DefaultNode<IExecutor> node=new DefaultNode<IExecutor>("执行器");
		method.setExecutors(node);
		List<IExecutor> list=new ArrayList<IExecutor>();
		// GetExecutor must also be a single bean in the context for the lookup by type to succeed.
		list.add(spring.getBean(GetExecutor.class));
		node.setList(list);//默认的执行器
		return method;
	}
	
	
}
